/*
 * Runnable that clears the lock-screen setting on the application's GlobalState through
 * setLockScreen(false).
 */
package evderix.finevolumev2;

final class SetFlagRunnable
  implements Runnable
{
  final MainVolumeActivity activity;

  SetFlagRunnable(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    ((GlobalState)this.activity.getApplicationContext()).setLockScreen(false);
  }
}
