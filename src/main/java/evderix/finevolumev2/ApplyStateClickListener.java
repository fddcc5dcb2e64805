/*
 * Dialog button handler that runs the unlock check on GlobalState, reached through the preferences
 * screen's application context. The cast fails with ClassCastException if the application object
 * is not a GlobalState.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ApplyStateClickListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  ApplyStateClickListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    ((GlobalState)this.preferences.getApplicationContext()).checkUnlock();
  }
}
