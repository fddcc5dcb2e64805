package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Click listener on preferences whose click does nothing, so the dialog only closes.
 */
final class PreferencesDismissListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesDismissListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
