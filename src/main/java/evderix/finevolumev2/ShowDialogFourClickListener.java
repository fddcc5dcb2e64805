/*
 * Dialog button handler that shows the main activity's managed dialog id 4; showDialog creates it
 * through onCreateDialog on first use.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ShowDialogFourClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ShowDialogFourClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showDialog(4);
  }
}
