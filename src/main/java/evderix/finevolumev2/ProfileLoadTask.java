package evderix.finevolumev2;

import android.os.AsyncTask;
import android.util.Log;
import evderix.volume.VolumeController;

/**
 * Background task that resets volumes with a temporary controller while dialog 8 is shown, then
 * refreshes preferences.
 */
final class ProfileLoadTask extends AsyncTask
{
  final Preferences preferences;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    VolumeController localVolumeController = new VolumeController(this.preferences.getApplicationContext(), 0, 50, false, false);
    // The receiver is released after the mappings are saved, once the temporary controller is no longer used.
    localVolumeController.saveVolumeMappings(this.preferences.getApplicationContext());
    localVolumeController.unregisterHeadsetReceiver();
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Object paramObject)
  {
    ((GlobalState)this.preferences.getApplicationContext()).overlayEnabled = true;
    // A failed dismiss is only logged; refreshSettings still runs afterwards.
    try
    {
      this.preferences.dismissDialog(8);
    }
    catch (NullPointerException localNullPointerException)
    {
      Log.e("finevolume", "Failed to dismiss dialog", localNullPointerException);
    }
    this.preferences.refreshSettings();
  }

  private ProfileLoadTask(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  ProfileLoadTask(Preferences paramPreferences, byte paramByte)
  {
    this(paramPreferences);
  }

  protected final void onPreExecute()
  {
    // The overlay flag stays false until onPostExecute sets it back to true.
    this.preferences.showDialog(8);
    ((GlobalState)this.preferences.getApplicationContext()).overlayEnabled = false;
  }
}
