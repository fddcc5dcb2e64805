package evderix.finevolumev2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Receives android.media.VOLUME_CHANGED_ACTION. Any change marks GlobalState ready, so
 * VolumeCheckRunnable knows changes can be seen. When the overlay is enabled, the main screen is
 * not in front, the overlay's dial is not held and the changed stream is one of
 * GlobalState.streams, VolumeService is started with serviceoption 2 for that stream.
 */
public class VolumeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalState g = (GlobalState) context.getApplicationContext();
		g.markReady();
		int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
		if (g.isOverlayEnabled() && !g.isLockScreen() && !g.isMuted()
				&& Arrays.asList(g.streams).contains(Integer.toString(streamType))) {
			Intent service = new Intent(context, VolumeService.class);
			service.putExtra(GlobalState.SERVICE_OPTION, 2);
			service.putExtra("evderix.finevolumecontrol.streamtype", streamType);
			context.startService(service);
		}
	}
}
