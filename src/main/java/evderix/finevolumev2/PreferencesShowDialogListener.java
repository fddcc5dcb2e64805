/*
 * Dialog button handler that opens managed dialog id 4 on the preferences screen; the first
 * showDialog for an id calls onCreateDialog.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class PreferencesShowDialogListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesShowDialogListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.preferences.showDialog(4);
  }
}
