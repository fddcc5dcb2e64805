package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener for a button that just lets the dialog close without further action.
 */
final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  CancelClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
