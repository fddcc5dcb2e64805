/*
 * Keeps four volume profiles, each a list of integer levels, persisted as comma-separated strings
 * in the "profiles" SharedPreferences file. The constructor loads all four, saveProfile overwrites
 * one slot and rewrites all four keys, and applyProfile pushes a saved slot to the audio system. A
 * slot holding any -1 is treated as unconfigured and only produces a toast.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.Toast;
import evderix.volume.VolumeController;

import java.util.ArrayList;

public final class ProfileManager
{
  Context context;
  boolean delayEnabled = false;
  /**
   * Pause in milliseconds between applying consecutive streams, used only when delayEnabled is
   * true.
   */
  int delayMillis = 30;
  /**
   * One list per slot 0 to 3; position 0 is the voice call level and later positions are
   * percentages passed to the controller by stream index.
   */
  ArrayList[] profiles;
  VolumeController volumeController;

  public ProfileManager(VolumeController volumeController, Context context, boolean delayEnabled)
  {
    this.volumeController = volumeController;
    this.context = context;
    this.profiles = new ArrayList[4];
    for (int i = 0; i < 4; i++)
      this.profiles[i] = new ArrayList();

    loadProfiles();
    this.delayEnabled = delayEnabled;
  }

  /**
   * Replaces entries in place with set, so levels.length must not exceed the slot's list size or
   * an IndexOutOfBoundsException is thrown.
   */
  public final void saveProfile(int index, int[] levels)
  {
    for (int i = 0; i < levels.length; i++)
      this.profiles[index].set(i, Integer.valueOf(levels[i]));

    // Each profile is stored as a comma-separated list under its index
    SharedPreferences.Editor editor = this.context.getSharedPreferences("profiles", 0).edit();
    for (int j = 0; j < 4; j++)
    {
      // A list printed as "[10, 20, 30]" becomes "10,20,30", which loadProfiles splits back into
      // integers.
      String value = this.profiles[j].toString().replace(" ", "").replace("[", "").replace("]", "");
      editor.putString(Integer.toString(j), value);
    }
    editor.commit();
  }

  /**
   * Returns true when the slot was applied and false when it was unconfigured; fromService picks a
   * short message instead of the editing hint.
   */
  public final boolean applyProfile(int index, boolean fromService)
  {
    // A value of -1 marks an unconfigured profile
    if (!this.profiles[index].contains(Integer.valueOf(-1)))
    {
      for (int i = 0; i < this.profiles[index].size(); i++)
      {
        // Entry 0 is written straight to the voice call stream with flags 0, so no system volume
        // UI appears; every other entry goes through the controller.
        if (i == 0)
        {
          ((AudioManager)this.context.getSystemService("audio")).setStreamVolume(AudioManager.STREAM_VOICE_CALL, ((Integer)this.profiles[index].get(0)).intValue(), 0);
        }
        else
        {
          this.volumeController.setVolumePercent(i, ((Integer)this.profiles[index].get(i)).intValue());
        }
        // The sleep follows each stream, so six entries with the delay on take about 180 ms on the
        // calling thread.
        if (this.delayEnabled)
          try
          {
            Thread.sleep(this.delayMillis);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
      }
      return true;
    }
    else
    {
      Toast toast;
      if (!fromService)
        toast = Toast.makeText(this.context, "Hold down the profile button to enter edit mode. Tap profile button again to save.", Toast.LENGTH_LONG);
      else
        toast = Toast.makeText(this.context, "Profile not configured", Toast.LENGTH_SHORT);

      toast.setGravity(Gravity.BOTTOM, 0, 0);
      toast.show();
    }
    return false;
  }

  private void loadProfiles()
  {
    SharedPreferences preferences = this.context.getSharedPreferences("profiles", 0);
    for (int i = 0; i < 4; i++)
    {
      ArrayList list = new ArrayList();
      // An unsaved slot defaults to six -1 entries, which applyProfile reports as not configured.
      String value = preferences.getString(Integer.toString(i), "-1,-1,-1,-1,-1,-1");
      value.replace(" ", "");
      String[] parts = value.split(",");
      for (int j = 0; j < parts.length; j++)
        list.add(Integer.valueOf(parts[j]));

      this.profiles[i] = list;
    }
  }
}
