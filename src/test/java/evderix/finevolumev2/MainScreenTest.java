/*
 * Exercises MainVolumeActivity as a user would: touching the seek bars, the toggles and the dial,
 * pressing the volume keys and the preset buttons, and cycling onResume under different trial
 * flags, plus GlobalState.loadSettings against stored preferences. launch sets up the starting
 * state and fills the controller and activity fields, which the other helpers then read. Most
 * levels are checked against the controller's private streamVolumes list, read by reflection, and
 * compared with curve, which recomputes the default percent-to-level mapping; the call stream is
 * checked through AudioManager instead. The touch helper places events at fractions of a view's
 * size, so positions do not depend on screen density.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenmelio.android.verticalslidevar.VerticalSeekBar;
import evderix.finevolumev2.dial.DialViewOriginal;
import evderix.volume.VolumeController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the dialogs onResume picks, and GlobalState.loadSettings. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final GlobalState app = (GlobalState) ctx;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Kept so onResumeDialogsFollowTheTrialFlags can pause and resume the same activity.
     */
    private ActivityController<MainVolumeActivity> controller;
    private MainVolumeActivity activity;

    /**
     * Starts the screen as the launcher does. Unless firstRun: a later start of a paid copy,
     * behind the trial check (the expired trial's dialog would block the screen), calibrated.
     */
    private void launch(boolean firstRun) {
        // Order matters: paid() reruns onCreate, then a table is saved and firstrunplus is
        // cleared, all before the activity is built, so its launch sees a paid, calibrated, later
        // start.
        if (!firstRun) {
            AppTestRunner.paid(app);
            new VolumeController(ctx, 0, 100, false, false).saveVolumeMappings(ctx);
            prefs.edit().putBoolean("firstrunplus", false).commit();
        }
        Intent launch = Intent.makeMainActivity(new ComponentName(ctx, MainVolumeActivity.class));
        controller = Robolectric.buildActivity(MainVolumeActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(String name) {
        // Ids are looked up by name so numbered views such as seekBar0 to seekBar5 can be reached
        // in a loop.
        return activity.findViewById(ctx.getResources().getIdentifier(name, "id", ctx.getPackageName()));
    }

    private VerticalSeekBar bar(int i) {
        return view("seekBar" + i);
    }

    private Button preset(int i) {
        // Buttons are read in list order, so preset(0) carries the label "Profile 1".
        return (Button) activity.profileButtons.get(i);
    }

    /** The linear value the controller stored for a stream (the audio service itself is out of reach). */
    @SuppressWarnings("unchecked")
    private float stored(int stream) throws Exception {
        // streamVolumes is read by reflection from the controller the activity holds, as
        // mappingManager.
        Field f = VolumeController.class.getDeclaredField("streamVolumes");
        f.setAccessible(true);
        return ((List<Float>) f.get(activity.mappingManager)).get(stream);
    }

    /** Curve 0 (the default): percent p gives 0.045 * (e^(p * 3.11) - 1). */
    private static float curve(int percent) {
        // For example, p = 0 gives 0, p = 1 gives 0.045 * (e^0.0311 - 1), about 0.0014, and p =
        // 100 gives 0.045 * (e^3.11 - 1), about 0.964.
        return (float) (Math.exp(percent / 100d * 3.11) * 0.045 - 0.045);
    }

    private static void touch(View v, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        // fx and fy are fractions of the view's size, so 0.5, 0.5 is its centre; recycle hands the
        // event back to the pool once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, fx * v.getWidth(), fy * v.getHeight(), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static int speed(DialViewOriginal dial) throws Exception {
        // speed is private to DialViewOriginal, so it is read by reflection.
        Field f = DialViewOriginal.class.getDeclaredField("speed");
        f.setAccessible(true);
        return f.getInt(dial);
    }

    private static boolean pollSpeed(DialViewOriginal dial, int wanted) throws Exception {
        // Up to 1000 waits of 10 ms, about 10 s, in real time and without idling the looper; it
        // returns false instead of failing so the caller's assertion reports it.
        for (int i = 0; i < 1000 && speed(dial) != wanted; i++) {
            Thread.sleep(10);
        }
        return speed(dial) == wanted;
    }

    @Test
    public void startShowsDialBarsTogglesLabelsAndPresets() {
        // A first run on an unpaid copy: the trial state and a uuid are created and saved, and the
        // rater's launch count starts at 1.
        launch(true);
        assertFalse(app.unlocked);
        assertTrue(app.trialMode);
        assertTrue(app.uuid.length() > 0);
        assertEquals(app.uuid, prefs.getString("uuid", null));
        assertTrue(prefs.contains("expiryTime"));
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(app.streams));
        assertEquals(1, ctx.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        assertTrue(((ViewGroup) view("lldialholder")).getChildAt(0) instanceof DialViewOriginal);
        for (int i = 0; i < 6; i++) {
            assertTrue(bar(i).isShown());
            assertEquals("0%", ((TextView) view("volPCtextview" + i)).getText().toString());
        }
        // Bar 0 is the call stream, and its maximum is that stream's AudioManager step count
        // rather than a percentage.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), bar(0).getMax());
        // Bar 5 is disabled; barsSetLevelsAndLabels shows it copying bar 2.
        assertFalse(bar(5).isEnabled());
        for (int i = 1; i < 6; i++) {
            assertTrue(view("iconimagebutton" + i).isShown());
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, preset(i).getVisibility());
            assertEquals("Profile " + (i + 1), preset(i).getText().toString());
        }
    }

    @Test
    public void barsSetLevelsAndLabels() throws Exception {
        launch(false);
        // A tap at mid-height lands near 50%; the 30 to 70 range leaves room for the bar's own
        // geometry.
        touch(bar(4), MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(bar(4), MotionEvent.ACTION_UP, 0.5f, 0.5f);
        int p = bar(4).getProgress();
        assertTrue(p > 30 && p < 70);
        assertEquals(p + "%", ((TextView) view("volPCtextview4")).getText().toString());
        // The stored level is curve(p); for example, p = 50 gives 0.045 * (e^1.555 - 1), about
        // 0.168.
        assertEquals(curve(p), stored(4), 1e-6f);
        // Touching bar 4 also makes stream 4 the picked stream.
        assertEquals(4, app.getVolumeStep());

        // On bar 2 a single down event is enough; bar 5 then copies its value and gets the same
        // curve level and label.
        touch(bar(2), MotionEvent.ACTION_DOWN, 0.5f, 0.3f);
        int p2 = bar(2).getProgress();
        assertEquals(p2, bar(5).getProgress());
        assertEquals(curve(p2), stored(5), 1e-6f);
        assertEquals(p2 + "%", ((TextView) view("volPCtextview5")).getText().toString());

        // fy = 0 is the top of the vertical bar, which is full volume; the call stream's value
        // goes straight to AudioManager.
        touch(bar(0), MotionEvent.ACTION_DOWN, 0.5f, 0f);
        assertEquals(bar(0).getMax(), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals("100%", ((TextView) view("volPCtextview0")).getText().toString());
    }

    @Test
    public void toggleChoosesTheStream() {
        launch(false);
        ToggleButton media = view("iconimagebutton3");
        // Media, toggle 3, is the stream picked at start.
        assertTrue(media.isChecked());
        // Call (bar 0, set through AudioManager) can't be picked: a tap leaves it and the pick as they were.
        int picked = app.getVolumeStep();
        ToggleButton call = view("iconimagebutton0");
        touch(call, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(call, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        idle();
        assertFalse(call.isChecked());
        assertEquals(picked, app.getVolumeStep());
        assertTrue(media.isChecked());
        // The level is set to 40 before switching, so reading 0 afterwards shows that the dial
        // took the newly picked stream's level.
        activity.dialView.getModel().setLevel(40);
        ToggleButton ring = view("iconimagebutton2");
        ring.performClick();
        assertEquals(2, app.getVolumeStep());
        assertTrue(ring.isChecked());
        // The picked toggle stops being clickable, its label turns bold, and the previously picked
        // label goes back to the default face.
        assertFalse(ring.isClickable());
        assertFalse(media.isChecked());
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) view("volPCtextview2")).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) view("volPCtextview3")).getTypeface());
        assertEquals(0, activity.dialView.getModel().getLevel()); // the ring stream's level (reads back 0)
    }

    @Test
    public void dialTurnsLongPressAndGlowFade() throws Exception {
        // With alwaysshowprofile off the presets start hidden, so the long press at the end can be
        // seen to show them.
        prefs.edit().putBoolean("alwaysshowprofile", false).commit();
        launch(false);
        DialViewOriginal dial = activity.dialView;
        bar(3).setProgress(50);
        // the glow fades while held on the ring, and comes back when let go
        touch(dial, MotionEvent.ACTION_DOWN, 0.5f, 0.85f);
        // Down at 85% of the height lands on the ring; the speed is polled down to 0 while it is
        // held, and back to 30 after the release.
        assertTrue(pollSpeed(dial, 0));
        // a quarter turn clockwise: 90 degrees of 360/37 per step gives 9 steps
        touch(dial, MotionEvent.ACTION_MOVE, 0.15f, 0.5f);
        idle();
        // 360 / 37 is about 9.73 degrees per step, and 90 / 9.73 = 9.25, giving 9 whole steps.
        assertEquals(9, dial.getModel().getLevel());
        assertEquals(curve(9), stored(3), 1e-6f);
        assertEquals(0, bar(3).getProgress()); // the bar follows the controller's level
        touch(dial, MotionEvent.ACTION_UP, 0.15f, 0.5f);
        assertTrue(pollSpeed(dial, 30));
        // across the top, where the angle wraps: 32 degrees on clockwise are three steps up
        touch(dial, MotionEvent.ACTION_DOWN, 0.4f, 0.15f);
        touch(dial, MotionEvent.ACTION_MOVE, 0.6f, 0.15f);
        idle();
        // From 0.4 to 0.6 at 0.15 height each point is atan(0.1 / 0.35), about 16 degrees either
        // side of straight up, so about 32 degrees in all on a square dial, or 3.29 steps, taking
        // the level from 9 to 12.
        assertEquals(12, dial.getModel().getLevel());
        touch(dial, MotionEvent.ACTION_UP, 0.6f, 0.15f);

        assertEquals(View.INVISIBLE, preset(0).getVisibility());
        touch(dial, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // idleFor advances the simulated clock by a second while the finger is down, so the long
        // press fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(dial, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, preset(0).getVisibility());
    }

    @Test
    public void volumeKeysStepThePickedStream() throws Exception {
        launch(false);
        // With step 0 set, volume up moves the pick to stream 3 and raises it by one percent, to
        // curve(1), about 0.0014; a true return means the key was consumed.
        app.setVolumeStep(0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(3, app.getVolumeStep());
        assertEquals(curve(1), stored(3), 1e-6f);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Down from 1% comes back to exactly 0, because curve(0) is 0.
        assertEquals(0f, stored(3), 0f);

        ((View) view("iconimagebutton4")).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(curve(1), stored(4), 1e-6f);
    }

    @Test
    public void presetsApplySaveAndToggle() throws Exception {
        // A profile is stored as values by stream index: index 0 is the call volume in
        // AudioManager steps and the rest are percentages, so this one gives call step 2 and
        // curve(30) for stream 3.
        ctx.getSharedPreferences("profiles", 0).edit().putString("1", "2,10,20,30,40,50").commit();
        prefs.edit().putBoolean("alwaysshowprofile", false).commit();
        launch(false);
        // presettoggle shows the presets that alwaysshowprofile hid.
        shadowOf(activity).clickMenuItem(R.id.presettoggle);
        assertEquals(View.VISIBLE, preset(1).getVisibility());

        preset(1).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(curve(30), stored(3), 1e-6f);
        assertEquals(curve(50), stored(5), 1e-6f);

        // Slot 2 has no stored profile, so a tap only shows how to edit one.
        preset(2).performClick();
        assertEquals("Hold down the profile button to enter edit mode. Tap profile button again to save.",
                ShadowToast.getTextOfLatestToast());

        bar(0).setProgress(1);
        bar(3).setProgress(33);
        bar(4).setProgress(44);
        // A long press enters edit mode, and the next tap stores the bars' current values under
        // key "0" instead of applying a profile.
        preset(0).performLongClick();
        assertEquals("Edit profile...", ShadowToast.getTextOfLatestToast());
        preset(0).performClick();
        assertEquals("Profile Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("1,0,0,33,44,0", ctx.getSharedPreferences("profiles", 0).getString("0", null));
        assertEquals(curve(44), stored(4), 1e-6f);

        shadowOf(activity).clickMenuItem(R.id.presettoggle);
        // Hiding the presets needs the clock advanced, so they are checked after one simulated
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, preset(1).getVisibility());
    }

    @Test
    public void onResumeDialogsFollowTheTrialFlags() {
        launch(false);
        // A paid, calibrated launch shows no managed dialog.
        assertNull(shadowOf(activity).getLastShownDialogId());
        boolean[][] cases = { // initialized, unlocked, notified, trialExpired, licensed -> dialog
            {false, false, false, false, false}, {false, false, true, false, false},
            {true, false, false, true, true}, {true, false, false, true, false}};
        // Expected managed-dialog ids, one for each row of cases and in the same order.
        int[] dialogs = {7, 8, 1, 7};
        for (int i = 0; i < cases.length; i++) {
            app.initialized = cases[i][0];
            app.unlocked = cases[i][1];
            app.notified = cases[i][2];
            app.trialExpired = cases[i][3];
            app.licensed = cases[i][4];
            // Pausing and resuming reruns onResume, which picks its dialog from the GlobalState
            // flags just set.
            controller.pause().resume();
            assertEquals("case " + i, dialogs[i], (int) shadowOf(activity).getLastShownDialogId());
            assertTrue(shadowOf(activity).getDialogById(dialogs[i]).isShowing());
        }
        // Unlocked and not expired: the next resume leaves dialogs 7 and 8 no longer showing.
        app.unlocked = true;
        app.trialExpired = false;
        controller.pause().resume();
        assertFalse(shadowOf(activity).getDialogById(7).isShowing());
        assertFalse(shadowOf(activity).getDialogById(8).isShowing());
    }

    @Test
    public void loadSettingsReadsEveryStoredSetting() {
        // Defaults before anything is stored: overlay on, curve 0, a headphone limit of 50 and
        // profile names of the form "Profile n".
        assertTrue(app.overlayEnabled);
        assertEquals(0, app.volumeCurve);
        assertEquals(50, app.headphoneLimit);
        assertEquals("Profile 2", app.profileNames[1]);
        prefs.edit().putBoolean("enableoverlay", false).putBoolean("enablemarker", true)
                .putString("streams_enable", "2OV=I=XseparatorX=I=VO5").putBoolean("invertmode", true)
                .putString("volumecurve", "2").putInt("headphonevolumelimit", 30)
                .putBoolean("volumechangetrigger", true).putBoolean("delayapichanges", true)
                .putBoolean("loaddelay", true).putBoolean("removeapichanges", true)
                .putString("profilename3", "Night").commit();
        // Here the alarms file maps a package name to itself.
        ctx.getSharedPreferences("alarms", 0).edit().putString("com.example.alarm", "com.example.alarm").commit();
        // The stale in-memory entry must be gone after loading, so loadSettings replaces the list
        // rather than adding to it.
        app.alarms.add("stale");
        app.loadSettings();
        assertFalse(app.overlayEnabled);
        assertTrue(app.isMarkerEnabled());
        // The stored streams_enable value is expected to give streams 2 and 5.
        assertEquals(Arrays.asList("2", "5"), Arrays.asList(app.streams));
        assertEquals(Arrays.asList("com.example.alarm"), app.alarms);
        assertTrue(app.invertMode && app.volumeChangeTrigger && app.delayApiChanges && app.loadDelay && app.removeApiChanges);
        assertEquals(2, app.volumeCurve);
        assertEquals(30, app.headphoneLimit);
        assertEquals("Night", app.profileNames[2]);
        // Profile 4 has no stored name, so it keeps its default.
        assertEquals("Profile 4", app.profileNames[3]);

        // volumecurve is stored as a string and parsed as an integer; a non-number makes
        // loadSettings throw NumberFormatException instead of falling back to a default.
        prefs.edit().putString("volumecurve", "steep").commit();
        assertThrows(NumberFormatException.class, app::loadSettings);
    }
}
