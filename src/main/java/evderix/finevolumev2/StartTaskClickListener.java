package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener that starts a fresh ShutdownTask each time the button is pressed.
 */
final class StartTaskClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  StartTaskClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The byte argument only selects the package-visible constructor; a new task is needed because
    // an AsyncTask runs once.
    new ShutdownTask(this.activity, (byte)0).execute((Object[])null);
  }
}
