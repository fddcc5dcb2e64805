package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener on preferences that chains into the dialog with id 4.
 */
final class ShowDialogFourPrefsListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  ShowDialogFourPrefsListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Id 4 must match a dialog the preferences activity creates.
    this.preferences.showDialog(4);
  }
}
