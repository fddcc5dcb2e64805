/*
 * Robolectric tests that drive the volume overlay the way the app does. A volume or headset
 * broadcast goes through the app's receiver, and the service intent it starts is captured from the
 * shadow application. That intent is run as a VolumeService, whose views are then read, clicked
 * and touched while the main looper is advanced to fire or hold back the hide timer. Before every
 * test, a uniform calibration table is written to "volume_levels". Tests that expect a visible
 * overlay first mark the app paid through AppTestRunner, since the same path shows nothing before
 * that.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import evderix.volume.VolumeController;

/**
 * The volume overlay: VolumeReceiver's conditions, VolumeService's window,
 * its hide timer, the chosen-app suppression and the proximity sensor.
 */
@RunWith(AppTestRunner.class)
public class OverlayTest {
    /**
     * The application under test. It serves as the context for broadcasts and started services,
     * and holds the shared flags the tests toggle: ready, muted, lock screen and headphone limit.
     */
    private GlobalState g;
    /**
     * Used to read back stream indexes after a profile button has applied its levels.
     */
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        g = (GlobalState) RuntimeEnvironment.getApplication();
        audio = (AudioManager) g.getSystemService(Context.AUDIO_SERVICE);
        // Written before each test so the service always finds a calibration table in
        // "volume_levels".
        storeMappings(g);
    }

    /** A calibration table as the mapping scan stores it: 16 steps per stream, step i at i/15. */
    static void storeMappings(Context ctx) throws Exception {
        // Six streams, each with 16 floats. Step i holds i/15, so step 0 is 0.0, step 3 is 0.2 and
        // step 15 is 1.0.
        ArrayList<ArrayList<Float>> table = new ArrayList<>();
        for (int s = 0; s < 6; s++) {
            ArrayList<Float> steps = new ArrayList<>();
            for (int i = 0; i <= 15; i++) steps.add(i / 15f);
            table.add(steps);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The nested ArrayLists are written with Java object serialization, and the resulting
        // bytes are then hex-encoded.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(table);
        }
        StringBuilder hex = new StringBuilder();
        // Masking with 0xff keeps a negative byte such as -1 at two digits, "ff", instead of a
        // sign-extended value.
        for (byte b : bytes.toByteArray()) hex.append(String.format("%02x", b & 0xff));
        // commit writes synchronously, so the table is in place before any broadcast in the test
        // reaches the service.
        ctx.getSharedPreferences("volume_levels", 0).edit().putString("volumes", hex.toString()).commit();
    }

    /** Runs VolumeService as Android would for the intent the app started it with. */
    static VolumeService run(Intent started) {
        // Checks the captured intent first, so a missing or wrong start fails here with a message
        // rather than as a null pointer inside buildService.
        assertNotNull("no service started", started);
        assertEquals(VolumeService.class.getName(), started.getComponent().getClassName());
        // create() runs before startCommand. The start uses flags 0 and startId 1, as the first
        // start of a fresh service would.
        return Robolectric.buildService(VolumeService.class, started).create().startCommand(0, 1).get();
    }

    /** The overlay is in a window (added through WindowManager, not yet removed). */
    static boolean shown(VolumeService s) {
        // Window adds and removes may be posted to the main looper, so it is drained before
        // attachment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return s.overlayView.isAttachedToWindow();
    }

    private Intent volumeChanged(int stream) {
        // The platform's volume-changed action carries the stream type extra that the receiver
        // tests.
        g.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver started nothing. Each call consumes the intent, so later
        // calls see only newer starts.
        return shadowOf(g).getNextStartedService();
    }

    private static View button(VolumeService s, String tag) {
        return s.overlayView.findViewWithTag(tag);
    }

    /** The text fits the view's width inside its padding, so it reads whole. */
    private static boolean readsWhole(TextView t) {
        // The space inside the padding must be at least the measured text width. This only gives
        // real numbers under native graphics, hence the mode on the test below.
        return t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight() >= t.getPaint().measureText(t.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void volumeChangeShowsOverlayThatSetsLevelsOpensMainAndHides() {
        // Only profile slot "1" is stored: six values, 0 first and then 60s. The "profile2" button
        // is the one clicked later and expected to move media to index 3.
        g.getSharedPreferences("profiles", 0).edit().putString("1", "0,60,60,60,60,60").commit();
        // The licence server refused the trial at app start: the expired trial shows no overlay.
        assertFalse(shown(run(volumeChanged(AudioManager.STREAM_MUSIC))));
        // From here the same broadcast path shows the overlay.
        AppTestRunner.paid(g);
        VolumeService s = run(volumeChanged(AudioManager.STREAM_MUSIC));
        assertTrue(g.isReady());
        assertTrue(shown(s));
        assertEquals("Media volume", s.messageText.getText().toString());
        assertTrue(readsWhole(s.messageText));
        for (int i = 1; i <= 4; i++) assertTrue(readsWhole((TextView) button(s, "profile" + i)));
        // The percentage keeps a leading space and reads 0 here, because nothing has raised media
        // yet.
        assertEquals(" 0%", s.percentageText.getText().toString());
        assertEquals(100, s.seekBar.getMax());
        assertTrue(s.rootLayout.indexOfChild(s.dialView) >= 0);
        assertEquals("Profile 2", ((TextView) button(s, "profile2")).getText().toString());

        button(s, "profile2").performClick();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // getNextStartedActivity consumes each start, so the second assertion proves that the seek
        // bar tap started the activity again.
        s.messageText.performClick();
        assertEquals(MainVolumeActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        s.seekBar.performClick();
        assertEquals(MainVolumeActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

        // Advancing by exactly overlayTimeout, with no touch held, lets the hide runnable remove
        // the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout));
        assertFalse(shown(s));
    }

    @Test
    public void oneTapActivityShowsMediaOverlay() {
        Intent launch = Intent.makeMainActivity(new ComponentName(g, OverlayLaunchActivity.class));
        Robolectric.buildActivity(OverlayLaunchActivity.class, launch).setup();
        // The launcher activity starts the service even before payment, but that service shows no
        // overlay.
        assertFalse(shown(run(shadowOf(g).getNextStartedService())));
        AppTestRunner.paid(g);
        OverlayLaunchActivity activity = Robolectric.buildActivity(OverlayLaunchActivity.class, launch).setup().get();
        // The activity finishes itself once it has started the service.
        assertTrue(activity.isFinishing());
        VolumeService s = run(shadowOf(g).getNextStartedService());
        assertTrue(shown(s));
        assertEquals("Media volume", s.messageText.getText().toString());
    }

    @Test
    public void headsetCapsLevelsFromOverlayProfiles() {
        // Slot "0" holds 80 for every stream and slot "1" holds 40.
        g.getSharedPreferences("profiles", 0).edit().putString("0", "0,80,80,80,80,80")
                .putString("1", "0,40,40,40,40,40").commit();
        AppTestRunner.paid(g);
        VolumeService s = run(volumeChanged(AudioManager.STREAM_MUSIC));
        // A plug event with state 1 makes the app set its headphone limit to 50.
        g.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, g.headphoneLimit);

        button(s, "profile1").performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        button(s, "profile2").performClick();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // State 0 lifts the limit. The same profile1 button then reaches index 7, where under the
        // cap it gave 0.
        g.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        button(s, "profile1").performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void receiverStartsOverlayOnlyWhenItsConditionsHold() {
        // STREAM_NOTIFICATION is 5, which is outside the enabled list "1" to "4". The receiver
        // therefore starts nothing even though the app is ready.
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(g.streams));
        assertNull(volumeChanged(AudioManager.STREAM_NOTIFICATION));
        assertTrue(g.isReady());

        // Each blocking condition is undone right after its check, so every check sees only one
        // condition changed.
        g.setLockScreen(true);
        assertNull(volumeChanged(AudioManager.STREAM_MUSIC));
        g.setLockScreen(false);

        g.setMuted(true);
        assertNull(volumeChanged(AudioManager.STREAM_MUSIC));
        g.setMuted(false);

        // The stored setting only takes effect after loadSettings reloads it into the app.
        PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("enableoverlay", false).commit();
        g.loadSettings();
        assertNull(volumeChanged(AudioManager.STREAM_MUSIC));
        PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("enableoverlay", true).commit();
        g.loadSettings();

        // STREAM_RING is 2 and is in the list, so this start goes through. It carries service
        // option 2 and the stream type.
        Intent started = volumeChanged(AudioManager.STREAM_RING);
        assertEquals(2, started.getIntExtra(GlobalState.SERVICE_OPTION, 0));
        assertEquals(AudioManager.STREAM_RING, started.getIntExtra("evderix.finevolumecontrol.streamtype", -1));
    }

    @Test
    public void hideWaitsForDialReleaseAndRepeatPressRestartsTimer() {
        AppTestRunner.paid(g);
        VolumeService s = run(volumeChanged(AudioManager.STREAM_MUSIC));
        // A new start arrives 100 ms before the hide is due. The 200 ms that follow pass the old
        // deadline, and the overlay must still show, proving the timer restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout - 100));
        // Stream type 9 is started directly, bypassing the receiver, so the label falls back to
        // the generic text.
        s.onStartCommand(new Intent().putExtra(GlobalState.SERVICE_OPTION, 2).putExtra("evderix.finevolumecontrol.streamtype", 9), 0, 2);
        assertEquals("Volume", s.messageText.getText().toString()); // a type with no name or icon
        // A receiver-made intent can be fed straight to onStartCommand. startId 2 marks a repeat
        // start of the running service.
        s.onStartCommand(volumeChanged(AudioManager.STREAM_RING), 0, 2);
        assertEquals("Ringer volume", s.messageText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shown(s));

        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN presses the dial. While it stays pressed, two full timeouts pass and the
        // overlay remains.
        s.dialView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(s.dialView.isPressed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout * 2L));
        assertTrue(shown(s));
        // Running the hide runnable by hand while the dial is pressed still leaves the window up.
        // The hide checks the press state, not only the elapsed time.
        s.dialView.setPressed(true);
        s.hideOverlayRunnable.run();
        assertTrue(shown(s));
        // Releasing the dial lets one further timeout hide the overlay.
        s.dialView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout));
        assertFalse(shown(s));

        // a finger dragged on the seek bar, then held still, keeps the overlay until it lifts
        s.onStartCommand(volumeChanged(AudioManager.STREAM_MUSIC), 0, 3);
        // The finger moves from x 20 to 60 and is never lifted, so the bar stays in its drag until
        // ACTION_UP.
        s.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0));
        s.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout * 2L));
        assertTrue(shown(s));
        s.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.overlayTimeout));
        assertFalse(shown(s));
    }

    /** The device's audio service as the controller asks it: each stream's linear level, set and read back. */
    static final class StoredLevels extends Binder {
        /**
         * One linear level per stream, indexed by stream type 0 to 5. A larger stream number
         * throws ArrayIndexOutOfBoundsException.
         */
        private final float[] levels = new float[6];

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Only FIRST_CALL_TRANSACTION + 11 is treated as a set. Every other code is answered
            // as a read.
            boolean set = code == FIRST_CALL_TRANSACTION + 11;
            // A set ends with an int stream and a float level (8 bytes), and a read ends with the
            // int stream alone (4 bytes). Seeking back from the end skips the header, whatever its
            // length.
            data.setDataPosition(data.dataSize() - (set ? 8 : 4)); // after the interface token
            int stream = data.readInt();
            // A read returns the float as its raw int bits, so the caller must decode it with
            // Float.intBitsToFloat.
            if (set) levels[stream] = data.readFloat();
            else reply.writeInt(Float.floatToIntBits(levels[stream]));
            // Returning true reports the transaction as handled to the calling proxy.
            return true;
        }
    }

    @Test
    public void dialAndSeekBarShowTheLevelTheyApplied() throws Exception {
        AppTestRunner.paid(g);
        VolumeService s = run(volumeChanged(AudioManager.STREAM_MUSIC));
        // The private binder field is replaced by reflection, so every level the controller writes
        // or reads goes to StoredLevels instead of the device.
        Field binder = VolumeController.class.getDeclaredField("binder");
        binder.setAccessible(true);
        binder.set(s.volumeMapper, new StoredLevels());

        // Ten dial steps must show up as 10 on both the bar and the percentage. The views
        // therefore track what the mapper applied.
        s.dialView.getModel().rotateSteps(10);
        assertEquals(10, s.seekBar.getProgress());
        assertEquals(" 10%", s.percentageText.getText().toString());

        long now = SystemClock.uptimeMillis();
        // The touch lands at 75% of the bar's width. Only "above 50" is asserted, and the exact
        // progress is compared with what the mapper reads back.
        s.seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, s.seekBar.getWidth() * 0.75f, 5, 0));
        int level = s.seekBar.getProgress();
        assertTrue(level > 50);
        assertEquals(level, s.volumeMapper.getLevelPercent(AudioManager.STREAM_MUSIC));
        assertEquals(" " + level + "%", s.percentageText.getText().toString());
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        // pid 1 and a package list holding only the process name. The importance set next decides
        // whether it counts as in front.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, 1, new String[] {name});
        p.importance = importance;
        return p;
    }

    @Test
    public void chosenAppInFrontSuppressesOverlayAndInvertModeTurnsItRound() {
        // The "alarms" store marks chosen apps by package name with the value true.
        g.getSharedPreferences("alarms", 0).edit().putBoolean("com.example.game", true).commit();
        AppTestRunner.paid(g);
        ActivityManager am = (ActivityManager) g.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game",
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertFalse(shown(run(volumeChanged(AudioManager.STREAM_MUSIC))));

        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game",
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
        assertTrue(shown(run(volumeChanged(AudioManager.STREAM_MUSIC))));

        // Invert mode flips the rule: the overlay now shows only while the chosen app is in front.
        PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("invertmode", true).commit();
        g.loadSettings();
        assertFalse(shown(run(volumeChanged(AudioManager.STREAM_MUSIC))));
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game",
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertTrue(shown(run(volumeChanged(AudioManager.STREAM_MUSIC))));
    }

    @Test
    public void nearProximityReadingShowsMediaOverlay() {
        PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("proximity", true).commit();
        AppTestRunner.paid(g);
        SensorManager sm = (SensorManager) g.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sm).addSensor(proximity);
        // The service is created without a start command. The listener check right after shows
        // that registering for the sensor happens in create.
        VolumeService s = Robolectric.buildService(VolumeService.class).create().get();
        assertTrue(shadowOf(sm).hasListener(s, proximity));
        assertFalse(shown(s));

        // A reading equal to the maximum range (5) counts as far, so nothing shows. Only the 0
        // reading that follows opens the media overlay.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertFalse(shown(s));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertTrue(shown(s));
        assertEquals("Media volume", s.messageText.getText().toString());
    }
}
