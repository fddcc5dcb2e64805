/*
 * Invisible launcher that starts VolumeService with service option 2 for the music stream, then
 * finishes at once with transition animations suppressed.
 */
package evderix.finevolumev2;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

public class OverlayLaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), VolumeService.class);
        intent.putExtra("evderix.finevolumecontrol.serviceoption", 2);
        intent.putExtra("evderix.finevolumecontrol.streamtype", AudioManager.STREAM_MUSIC);
        startService(intent);
		finish();
        overridePendingTransition(0, 0);
	}
}
