package evderix.finevolumev2;

import android.content.ComponentName;
import android.text.Html;

/**
 * Runnable that checks whether volume changes can be detected and reacts once per shown flag.
 */
final class VolumeCheckRunnable
  implements Runnable
{
  final MainVolumeActivity activity;

  VolumeCheckRunnable(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void run()
  {
    GlobalState localGlobalState = (GlobalState)this.activity.getApplicationContext();
    // When not ready, the receiver is disabled, and the warning is shown only if it has not been
    // shown before.
    if (!localGlobalState.isReady())
    {
      // Disable the volume receiver component (state 2 = disabled, flag 1 = don't kill app)
      ComponentName localComponentName = new ComponentName(this.activity.getApplicationContext(), VolumeReceiver.class);
      this.activity.getPackageManager().setComponentEnabledSetting(localComponentName, 2, 1);
      // The shown flag keeps the warning from repeating on later runs.
      if (!localGlobalState.isShown())
      {
        MainVolumeActivity.showStatusNotification(this.activity, Html.fromHtml("<b>Unable to detect volume changes.</b> A modified volume dialog with dial will not appear when you change volume with buttons or other apps, but your default one will."));
        localGlobalState.markShown();
      }
    }
    else
    {
      // The ready path still sets the shown flag so a later failure gives no warning.
      if (!localGlobalState.isShown())
        localGlobalState.markShown();
    }
  }
}
