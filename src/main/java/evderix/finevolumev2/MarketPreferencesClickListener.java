/*
 * Dialog button handler on the preferences screen that opens the unlocker's store details page
 * with a VIEW intent.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketPreferencesClickListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  MarketPreferencesClickListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=evderix.finevolume.unlocker"));
    // The preferences activity starts the intent, so it joins that activity's task; this throws
    // ActivityNotFoundException when nothing handles market: links.
    this.preferences.startActivity(intent);
  }
}
