package evderix.finevolumev2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.Toast;
import evderix.volume.VolumeController;

import java.util.ArrayList;

/**
 * Holds four volume profiles, each a list of stream volumes kept in the "profiles" preferences
 * file.
 */
public final class ProfileManager
{
  Context context;
  boolean delayEnabled = false;
  int delayMillis = 30;
  ArrayList[] profiles;
  VolumeController volumeController;

  public ProfileManager(VolumeController paramVolumeController, Context paramContext, boolean paramBoolean)
  {
    this.volumeController = paramVolumeController;
    this.context = paramContext;
    // All four slots exist before loading, and loadProfiles replaces each one.
    this.profiles = new ArrayList[4];
    for (int i = 0; i < 4; i++)
      this.profiles[i] = new ArrayList();

    loadProfiles();
    this.delayEnabled = paramBoolean;
  }

  /**
   * Copies values into one profile by position and then rewrites all four profiles. The profile
   * must already have at least as many entries as the array, or set throws.
   */
  public final void saveProfile(int paramInt, int[] paramArrayOfInt)
  {
    for (int i = 0; i < paramArrayOfInt.length; i++)
      this.profiles[paramInt].set(i, Integer.valueOf(paramArrayOfInt[i]));

    // Each profile is stored as a comma-separated list under its index
    SharedPreferences.Editor localEditor = this.context.getSharedPreferences("profiles", 0).edit();
    for (int j = 0; j < 4; j++)
    {
      // List "[1, 2, 3]" becomes "1,2,3", the format loadProfiles splits on commas.
      String str = this.profiles[j].toString().replace(" ", "").replace("[", "").replace("]", "");
      localEditor.putString(Integer.toString(j), str);
    }
    localEditor.commit();
  }

  /**
   * Applies a profile unless any entry is -1; the flag only picks which toast is shown when it is
   * unconfigured.
   */
  public final boolean applyProfile(int paramInt, boolean paramBoolean)
  {
    boolean bool = false;
    // A value of -1 marks an unconfigured profile
    if (!this.profiles[paramInt].contains(Integer.valueOf(-1)))
    {
      for (int i = 0; i < this.profiles[paramInt].size(); i++)
      {
        // Entry 0 goes straight to AudioManager stream 0; other entries use the controller with
        // the same stream index.
        if (i == 0)
        {
          ((AudioManager)this.context.getSystemService("audio")).setStreamVolume(0, ((Integer)this.profiles[paramInt].get(0)).intValue(), 0);
        }
        else
        {
          this.volumeController.setVolumePercent(i, ((Integer)this.profiles[paramInt].get(i)).intValue());
          String str1 = "Setting stream: " + i + " to: " + this.profiles[paramInt].get(i);
          String str2 = "confirmed: " + this.volumeController.getLevelPercent(i);
        }
        // Optional pause of delayMillis, default 30 ms, between streams; an interrupt is printed
        // and the loop goes on.
        if (this.delayEnabled)
          try
          {
            Thread.sleep(this.delayMillis);
          }
          catch (InterruptedException localInterruptedException)
          {
            localInterruptedException.printStackTrace();
          }
      }
      bool = true;
    }
    else
    {
      new Toast(this.context);
      Toast localToast;
      if (!paramBoolean)
        localToast = Toast.makeText(this.context, "Hold down the profile button to enter edit mode. Tap profile button again to save.", 1);
      else
        localToast = Toast.makeText(this.context, "Profile not configured", 0);

      // Gravity 80 is bottom placement for the toast.
      localToast.setGravity(80, 0, 0);
      localToast.show();
    }
    return bool;
  }

  private void loadProfiles()
  {
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("profiles", 0);
    for (int i = 0; i < 4; i++)
    {
      ArrayList localArrayList = new ArrayList();
      // Missing keys default to six -1 entries, so a new profile counts as unconfigured.
      String str1 = localSharedPreferences.getString(Integer.toString(i), "-1,-1,-1,-1,-1,-1");
      str1.replace(" ", "");
      // A value that is not an integer throws NumberFormatException in Integer.valueOf.
      String[] arrayOfString = str1.split(",");
      for (int j = 0; j < arrayOfString.length; j++)
        localArrayList.add(Integer.valueOf(arrayOfString[j]));

      this.profiles[i] = localArrayList;
    }
  }
}
