/*
 * Saves volume mappings in the background while the preferences screen shows dialog 8.
 * onPreExecute shows the dialog and clears GlobalState.overlayEnabled; doInBackground builds a
 * temporary VolumeController and saves its mappings off the UI thread; onPostExecute sets the flag
 * again, dismisses the dialog and refreshes settings. Each instance can be executed only once.
 */
package evderix.finevolumev2;

import android.os.AsyncTask;
import android.util.Log;
import evderix.volume.VolumeController;

final class ProfileLoadTask extends AsyncTask
{
  final Preferences preferences;

  protected final Object doInBackground(Object[] params)
  {
    VolumeController controller = new VolumeController(this.preferences.getApplicationContext(), 0, 50, false, false);
    // The receiver is released after the mappings are saved, once the temporary controller is no longer used.
    controller.saveVolumeMappings(this.preferences.getApplicationContext());
    controller.unregisterHeadsetReceiver();
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Object result)
  {
    ((GlobalState)this.preferences.getApplicationContext()).overlayEnabled = true;
    try
    {
      this.preferences.dismissDialog(8);
    }
    catch (NullPointerException e)
    {
      Log.e("finevolume", "Failed to dismiss dialog", e);
    }
    // This runs even when dismissDialog throws NullPointerException, because the catch only logs
    // it.
    this.preferences.refreshSettings();
  }

  ProfileLoadTask(Preferences preferences)
  {
    this.preferences = preferences;
  }

  protected final void onPreExecute()
  {
    this.preferences.showDialog(8);
    ((GlobalState)this.preferences.getApplicationContext()).overlayEnabled = false;
  }
}
