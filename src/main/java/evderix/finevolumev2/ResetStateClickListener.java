package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener that asks the application state to register its UUID.
 */
final class ResetStateClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ResetStateClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ((GlobalState)this.activity.getApplicationContext()).registerUuid();
  }
}
