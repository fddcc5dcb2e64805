/*
 * Rebuilds volume mappings in the background, then stops VolumeService and reloads the mappings
 * into the activity. While it runs, GlobalState.overlayEnabled is false; onPostExecute sets it
 * back before touching the UI. After reloading, the activity reapplies its seek bar volumes,
 * toggle states and dial from the current stream values.
 */
package evderix.finevolumev2;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task that shows progress dialog 6, runs regenerateMappings off the UI thread, then
 * refreshes the activity.
 */
final class ShutdownTask extends AsyncTask
{
  final MainVolumeActivity activity;

  protected final Object doInBackground(Object[] params)
  {
    MainVolumeActivity.regenerateMappings(this.activity);
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Object result)
  {
    ((GlobalState)this.activity.getApplicationContext()).overlayEnabled = true;
    try
    {
      // If this throws NullPointerException, the service stop and the mapping reload below are
      // skipped, but the three UI refresh calls after the catch still run.
      this.activity.dismissDialog(6);
      Intent intent = new Intent(this.activity.getApplicationContext(), VolumeService.class);
      this.activity.getApplicationContext().stopService(intent);
      this.activity.mappingManager.loadVolumeMappings(this.activity.getApplicationContext());
    }
    catch (NullPointerException e)
    {
      Log.e("finevolume", "Failed to dismiss dialog", e);
    }
    // These run on the UI thread after the try block, so the screen is refreshed whether or not
    // the reload succeeded.
    this.activity.applySeekBarVolumes();
    this.activity.updateToggleStates();
    this.activity.updateDialFromStream();
  }

  ShutdownTask(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  protected final void onPreExecute()
  {
    this.activity.showDialog(6);
    ((GlobalState)this.activity.getApplicationContext()).overlayEnabled = false;
  }
}
