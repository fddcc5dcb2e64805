package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener on preferences that chains into the dialog with id 4.
 */
final class PreferencesShowDialogListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesShowDialogListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.preferences.showDialog(4);
  }
}
