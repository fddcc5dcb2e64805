/*
 * Dialog button handler for the preferences screen whose click is empty, so the button itself
 * changes nothing.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class PreferencesOkListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesOkListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
