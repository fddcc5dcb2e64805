/*
 * Dialog button handler that keeps a reference to the main activity but does nothing when clicked,
 * leaving the dialog's own behaviour unchanged.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  CancelClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
