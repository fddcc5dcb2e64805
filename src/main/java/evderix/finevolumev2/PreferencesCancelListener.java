package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Check Again on the invalid-license dialog: starts InAppBillingService with the market option and
 * the TEST_LICENSE action, as the Bundle overload of Preferences.onCreateDialog does.
 */
final class PreferencesCancelListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesCancelListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Intent marketIntent = new Intent(this.preferences.getApplicationContext(), InAppBillingService.class);
    marketIntent.putExtra(GlobalState.SERVICE_OPTION, GlobalState.MARKET_OPTION);
    marketIntent.putExtra(GlobalState.MARKET_ACTION, GlobalState.TEST_LICENSE);
    this.preferences.getApplicationContext().startService(marketIntent);
  }
}
