/*
 * Dialog button handler that asks the application's GlobalState to register its UUID; the cast
 * needs the application object to be a GlobalState.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ResetStateClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ResetStateClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    ((GlobalState)this.activity.getApplicationContext()).registerUuid();
  }
}
