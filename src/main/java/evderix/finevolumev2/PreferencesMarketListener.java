/*
 * Dialog button handler on the preferences screen that opens the unlocker's store details page
 * through a VIEW intent.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PreferencesMarketListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesMarketListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=evderix.finevolume.unlocker"));
    // startActivity throws ActivityNotFoundException if no installed app can open the market: URI.
    this.preferences.startActivity(intent);
  }
}
