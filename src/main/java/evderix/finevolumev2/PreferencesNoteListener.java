/*
 * Dialog button handler on the preferences screen that performs no action when clicked, beyond the
 * dialog's default.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class PreferencesNoteListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesNoteListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
