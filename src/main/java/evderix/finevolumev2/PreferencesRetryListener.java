package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener on preferences whose click does nothing beyond closing the dialog.
 */
final class PreferencesRetryListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesRetryListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
