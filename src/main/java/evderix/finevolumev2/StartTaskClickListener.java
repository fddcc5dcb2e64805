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
    // A new task is needed because an AsyncTask runs once.
    new ShutdownTask(this.activity).execute((Object[])null);
  }
}
