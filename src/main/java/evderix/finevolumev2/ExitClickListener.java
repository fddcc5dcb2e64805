package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener that closes the main activity when the button is pressed.
 */
final class ExitClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ExitClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
