/*
 * Preferences-screen dialog button handler with an empty click method, so pressing it changes no
 * state.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class PreferencesDismissListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesDismissListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
