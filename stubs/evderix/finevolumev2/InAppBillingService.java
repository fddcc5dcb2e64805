package evderix.finevolumev2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the in-app billing service that the invalid-license dialog's Check Again starts
 * (serviceoption MARKET_OPTION, action TEST_LICENSE). Billing can't be had here, so every request
 * is answered unpaid: it broadcasts evderix.finevolume.invalidlicense and stops itself.
 */
public class InAppBillingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent("evderix.finevolume.invalidlicense"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
