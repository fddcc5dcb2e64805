package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener that cancels the trial notification and then closes the activity.
 */
final class ResetAndFinishClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ResetAndFinishClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The cancel happens before finish, while the activity is still alive.
    MainVolumeActivity.cancelNotification(this.activity);
    this.activity.finish();
  }
}
