/*
 * Dialog button handler that starts a VIEW intent for the unlocker's store details page from the
 * main activity.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketOpenClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  MarketOpenClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=evderix.finevolume.unlocker"));
    // Throws ActivityNotFoundException when no installed app can handle the market: URI.
    this.activity.startActivity(intent);
  }
}
