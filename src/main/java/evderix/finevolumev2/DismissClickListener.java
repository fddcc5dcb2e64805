/*
 * Dialog button handler that keeps a reference to the main activity and does nothing on click, so
 * the button adds no behaviour.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  DismissClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
