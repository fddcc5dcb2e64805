package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener on preferences that runs the unlock check in the application state.
 */
final class PreferencesApplyListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesApplyListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ((GlobalState)this.preferences.getApplicationContext()).checkUnlock();
  }
}
