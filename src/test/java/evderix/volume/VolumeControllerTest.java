/*
 * Drives VolumeController through setVolumePercent and checks the linear level it records in
 * streamVolumes, or the AudioManager index it sets when the step table is on. Tests build a fresh
 * controller each time, but headset state arrives by broadcast on the shared application context,
 * so plug must run before the capped assertions.
 */
package evderix.volume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import evderix.finevolumev2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The controller's percent curves, clamps and headphone cap, read from the values it keeps per stream. */
@RunWith(AppTestRunner.class)
public class VolumeControllerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A controller on curve v with cap t, skipping the step table (mapping mode). */
    private VolumeController controller(int v, int t) {
        return new VolumeController(ctx, v, t, false, true);
    }

    /**
     * Sets the percent and reads back the stored level, so refused requests show up as an
     * unchanged value.
     */
    private static float percent(VolumeController c, int stream, int p) {
        c.setVolumePercent(stream, p);
        return c.streamVolumes.get(stream);
    }

    private void plug(int state) {
        ctx.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state));
        // Runs the queued broadcast so the controller's receiver has seen the headset state before
        // the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void curvesMapPercentToLinearLevel() {
        // offset * (e^(p * scale) - 1) for curves 0, 1 and 2 at 50%
        assertEquals(0.045 * (Math.exp(1.555) - 1), percent(controller(0, 100), 3, 50), 1e-6);
        assertEquals(0.01 * (Math.exp(2.3) - 1), percent(controller(1, 100), 3, 50), 1e-6);
        assertEquals(0.001 * (Math.exp(3.45) - 1), percent(controller(2, 100), 3, 50), 1e-6);
        // an unknown curve falls back to curve 0, in the constructor and in selectCurve
        assertEquals(0.045 * (Math.exp(1.555) - 1), percent(controller(7, 100), 3, 50), 1e-6);
        VolumeController c = controller(2, 100);
        c.selectCurve(-1);
        // After falling back, the 10% request uses scale 3.11: 0.1 * 3.11 = 0.311.
        assertEquals(0.045 * (Math.exp(0.311) - 1), percent(c, 2, 10), 1e-6);
    }

    @Test
    public void levelsAreClampedToZeroAndFull() {
        VolumeController c = controller(0, 100);
        assertEquals(0.045 * (Math.exp(3.11) - 1), percent(c, 3, 100), 1e-6);
        // 150% would give 0.045 * (e^4.665 - 1), about 4.7, so the result is clamped to 1.
        assertEquals(1f, percent(c, 3, 150), 0f);
        assertEquals(0f, percent(c, 3, -20), 0f);
        assertEquals(0f, percent(c, 3, 0), 0f);
    }

    @Test
    public void raisingTheSilencedRingerTurnsItsSoundBackOn() {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        controller(0, 100).setVolumePercent(AudioManager.STREAM_RING, 50);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void stepTableMovesTheStreamIndex() {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        VolumeController c = new VolumeController(ctx, 0, 100, false, false);
        // Saving and then loading gives stream 3 a step list that can be overwritten below.
        c.saveVolumeMappings(ctx);
        c.loadVolumeMappings(ctx);
        c.volumeMappings.get(3).set(1, 0.1f);
        c.volumeMappings.get(3).set(2, 0.3f);
        // Steps from index 3 start at 0.63, above both levels tested, so only steps 1 and 2 can be
        // chosen.
        for (int i = 3; i < c.volumeMappings.get(3).size(); i++) {
            c.volumeMappings.get(3).set(i, 0.6f + i / 100f);
        }
        c.setVolumePercent(3, 50); // 0.168: the highest step not above it is 1
        assertEquals(1, audio.getStreamVolume(3));
        c.setVolumePercent(3, 80); // 0.506
        assertEquals(2, audio.getStreamVolume(3));
        // A 0% request gives level 0, which selects index 0.
        c.setVolumePercent(3, 0);
        assertEquals(0, audio.getStreamVolume(3));
    }

    @Test
    public void headphoneCapRefusesAboveTheLimitOnlyWithAHeadset() {
        VolumeController capped = controller(0, 50);
        VolumeController uncapped = controller(0, 100);
        // This is set before any headset is plugged in, so the cap of 50 does not apply.
        float at80 = percent(capped, 3, 80);
        assertEquals(0.045 * (Math.exp(0.8 * 3.11) - 1), at80, 1e-6);

        plug(1);
        // 90% is above the cap, so the stored level stays at the 80% value.
        assertEquals(at80, percent(capped, 3, 90), 0f);       // refused
        assertEquals(0.045 * (Math.exp(0.5 * 3.11) - 1), percent(capped, 3, 50), 1e-6);
        assertEquals(0.045 * (Math.exp(0.9 * 3.11) - 1), percent(uncapped, 3, 90), 1e-6);

        // With the headset unplugged, the same 90% request goes through again.
        plug(0);
        assertEquals(0.045 * (Math.exp(0.9 * 3.11) - 1), percent(capped, 3, 90), 1e-6);
    }
}
