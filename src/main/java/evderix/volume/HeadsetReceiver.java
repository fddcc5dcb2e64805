/*
 * Copies the headset plug broadcast's "state" extra into the controller's wiredHeadsetOn flag,
 * with 0 meaning unplugged and any other value plugged.
 */
package evderix.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class HeadsetReceiver extends BroadcastReceiver {
	
	int headsetState;
	final VolumeController controller;
	
	HeadsetReceiver( VolumeController vc ){
		controller = vc;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
			Bundle bundle = intent.getExtras();
			// Without extras the flag keeps its previous value.
			if (bundle != null) {
				headsetState = bundle.getInt("state");
				if (headsetState == 0) {
					controller.wiredHeadsetOn = false;
				} else {
					controller.wiredHeadsetOn = true;
				}
			}
		}
	}
	
}
