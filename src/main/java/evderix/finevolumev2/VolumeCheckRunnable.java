/*
 * Runnable that reacts to GlobalState's readiness. When not ready, it disables the VolumeReceiver
 * component and, unless already marked shown, posts a status notification saying volume changes
 * cannot be detected. In both branches the shown flag ends up set, so the notification appears at
 * most once while that flag stays set.
 */
package evderix.finevolumev2;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.Html;

final class VolumeCheckRunnable
  implements Runnable
{
  final MainVolumeActivity activity;

  VolumeCheckRunnable(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    GlobalState state = (GlobalState)this.activity.getApplicationContext();
    if (!state.isReady())
    {
      // Disable the volume receiver component without killing the app
      ComponentName component = new ComponentName(this.activity.getApplicationContext(), VolumeReceiver.class);
      this.activity.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      // Disabling the receiver happens on every run when not ready; only the notification is
      // guarded by the shown flag.
      if (!state.isShown())
      {
        MainVolumeActivity.showStatusNotification(this.activity, Html.fromHtml("<b>Unable to detect volume changes.</b> A modified volume dialog with dial will not appear when you change volume with buttons or other apps, but your default one will."));
        state.markShown();
      }
    }
    else
    {
      // Marking shown here as well stops a later not-ready run from posting the notification.
      if (!state.isShown())
        state.markShown();
    }
  }
}
