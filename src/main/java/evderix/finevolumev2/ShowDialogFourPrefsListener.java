/*
 * Dialog button handler that shows managed dialog id 4 on the preferences screen, created through
 * onCreateDialog on first use.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ShowDialogFourPrefsListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  ShowDialogFourPrefsListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.preferences.showDialog(4);
  }
}
