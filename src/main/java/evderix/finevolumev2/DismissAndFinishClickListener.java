/*
 * Dialog button handler that finishes the main activity, whatever dialog or button index triggered
 * the click.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class DismissAndFinishClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  DismissAndFinishClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
