/*
 * Dialog button handler that ends the main activity with finish, for any dialog and any button
 * index that calls it.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class FinishClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  FinishClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
