/*
 * Dialog button handler that sends the user to the store page of the unlocker package through a
 * VIEW intent launched by the main activity.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  MarketLinkClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The intent started is this one, carrying the store URI.
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=evderix.finevolume.unlocker"));
    // With no app registered for the market: scheme, this call throws ActivityNotFoundException.
    this.activity.startActivity(intent);
  }
}
