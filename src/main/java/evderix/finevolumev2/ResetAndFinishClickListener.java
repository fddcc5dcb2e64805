package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener that resets the activity settings and then closes the activity.
 */
final class ResetAndFinishClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ResetAndFinishClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Reset happens before finish so the settings change is made while the activity is still
    // alive.
    MainVolumeActivity.resetSettings(this.activity);
    this.activity.finish();
  }
}
