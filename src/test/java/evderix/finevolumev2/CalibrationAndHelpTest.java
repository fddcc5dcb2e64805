/*
 * Drives MainVolumeActivity through its first-run calibration, the help and EULA dialogs, the
 * store link and the quick-start tour. Each test starts in the paid state set up in @Before,
 * launches the screen as the launcher would, and idles the main looper so queued work has run
 * before anything is asserted. Calibration results are checked by reading the "volumes" string
 * from the "volume_levels" preferences and deserializing it by reflection into one list of levels
 * per stream. The tour tests read QuickStart's own fields for its title, page label, buttons and
 * the page loaded in its WebView.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evderix.volume.VolumeController;

/** First run and calibration, help, and the quick-start tour with its clamps. */
@RunWith(AppTestRunner.class)
public class CalibrationAndHelpTest {
    /**
     * RuntimeEnvironment.getApplication() is the application Robolectric built for the running
     * test, and the cast only works because that application is a GlobalState.
     */
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();

    /** The main screen and its tour are used behind the trial check, whose dialog would block them. */
    @Before
    public void paid() {
        // This must run before any launch in a test, because the trial check happens in
        // GlobalState.onCreate and paid() reruns it with the unlocker installed.
        AppTestRunner.paid(app);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, which Robolectric holds until asked,
        // so dialogs, listeners and activity starts queued by the code under test take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A "Please Wait..." progress dialog was shown; idles the main looper until the background
     * scan behind it has stored the table and closed it (10 s at most).
     */
    private void awaitProgressDialogClosed() throws InterruptedException {
        // Keeps the last ProgressDialog in the shown list, which is the newest one; a test that
        // calibrates twice has an earlier, closed one in the list too.
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = dialog;
        }
        assertEquals("Please Wait...", shadowOf(progress).getTitle());
        // 500 rounds of 20 ms give the 10 s bound; each round sleeps in real time so the scan can
        // progress, then idles so any work it queued on the main thread runs.
        for (int i = 0; i < 500 && (progress.isShowing() || table() == null); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(progress.isShowing());
        assertNotNull(table());
        // Besides storing the table, the finished scan is expected to leave the overlay enabled.
        assertTrue(app.overlayEnabled);
    }

    private MainVolumeActivity launchMain() {
        // makeMainActivity gives the MAIN action with the LAUNCHER category, and setup() carries
        // the activity through create, start, resume and visible before the idle.
        Intent launch = Intent.makeMainActivity(new ComponentName(app, MainVolumeActivity.class));
        MainVolumeActivity main = Robolectric.buildActivity(MainVolumeActivity.class, launch).setup().get();
        idle();
        return main;
    }

    /** A later launch: first run done and, when wanted, a calibration table stored. */
    private void laterLaunch(boolean calibrated) throws Exception {
        // commit() writes synchronously, so the flag is in place before the launch that follows
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrunplus", false).commit();
        // Saving through a fresh VolumeController writes the "volumes" entry, so the launch finds
        // a table and skips calibration.
        if (calibrated) new VolumeController(app, 0, 50, false, false).saveVolumeMappings(app);
    }

    private static String text(Dialog dialog) {
        // Works only for dialogs whose body is the dialogTextview view; the help and EULA dialogs
        // are read this way.
        return ((TextView) dialog.findViewById(R.id.dialogTextview)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // performClick runs the button's listener at once; the idle then runs whatever that
        // listener queued, such as the next dialog.
        dialog.getButton(button).performClick();
        idle();
    }

    private String table() {
        // Null means no table is stored; mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("volume_levels", 0).getString("volumes", null);
    }

    /** The stored table, read back as VolumeController reads it. */
    private List<List<Float>> storedTable() throws Exception {
        // The method is reached by reflection with setAccessible so its access modifier does not
        // block the call; invoke gets a null receiver because deserialize is static.
        Method read = Class.forName("evderix.volume.ObjectSerializer").getDeclaredMethod("deserialize", String.class);
        read.setAccessible(true);
        return (List<List<Float>>) read.invoke(null, table());
    }

    @Test
    public void firstRunCalibratesRecordsAlarmAppsAndOpensTour() throws Exception {
        // Two packages that differ only by name: the first is expected to be recorded as an alarm
        // app, both in the "alarms" preferences and in GlobalState.alarms, and the second not.
        for (String name : new String[] {"com.example.AlarmClock", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // No firstrunplus flag and no stored table yet, so this launch is a first run.
        MainVolumeActivity main = launchMain();

        AlertDialog calibration = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calibration", shadowOf(calibration).getTitle());
        assertTrue(calibration.isShowing());
        assertTrue(app.getSharedPreferences("alarms", 0).contains("com.example.AlarmClock"));
        assertFalse(app.getSharedPreferences("alarms", 0).contains("com.example.notes"));
        assertTrue(app.alarms.contains("com.example.AlarmClock"));
        // The first run also starts QuickStart at once, underneath the calibration dialog.
        assertEquals(QuickStart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // No volume change seen within 4 s: the receiver is switched off and a notification warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // idleFor on the line before advanced the looper clock by 4 s, so the delayed check ran
        // without a real wait.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, VolumeReceiver.class)));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(85));

        // Go runs the scan behind a progress dialog and stores a table of every step of each stream.
        click(calibration, DialogInterface.BUTTON_POSITIVE);
        awaitProgressDialogClosed();
        List<List<Float>> table = storedTable();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Six lists, one per stream index, and each list holds one level per volume step from 0 to
        // max, hence max + 1; a music max of 15 would give 16 entries.
        assertEquals(6, table.size());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1, table.get(AudioManager.STREAM_MUSIC).size());
        assertTrue(app.overlayEnabled);

        // Re-Calibrate from the settings menu stores the table again.
        app.getSharedPreferences("volume_levels", 0).edit().clear().commit();
        // The table was cleared just before, so the assertions after the menu action can only pass
        // on a newly stored table.
        Preferences settings = Robolectric.buildActivity(Preferences.class, new Intent(app, Preferences.class)).setup().get();
        // The menu is filled by calling the activity's own onCreateOptionsMenu on a RoboMenu, so
        // item 0 can be picked without any menu on screen.
        RoboMenu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);
        assertEquals("Re-Calibrate", menu.getItem(0).getTitle());
        settings.onOptionsItemSelected(menu.getItem(0));
        awaitProgressDialogClosed();
        assertEquals(6, storedTable().size());
    }

    @Test
    public void calibrationDialogOnlyWhenFirstRunOrTableMissing() throws Exception {
        // A volume change seen in time: no warning, receiver left on.
        assertNotNull(shadowOf(launchMain()).getNextStartedActivity());
        // A volume-changed broadcast sent before the 4 s window ends counts as a change seen.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The clock has passed the deadline by now, so no warning means the check ran and found
        // the change.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(85));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, VolumeReceiver.class)));

        // Later launch with no table: a toast asks for new mappings, the calibration dialog comes
        // again, and Cancel closes the screen.
        laterLaunch(false);
        MainVolumeActivity main = launchMain();
        assertEquals("You must re-generate mappings for Fine volume control", ShadowToast.getTextOfLatestToast());
        AlertDialog calibration = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calibration", shadowOf(calibration).getTitle());
        // A later launch starts no tour, unlike the first run.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(calibration, DialogInterface.BUTTON_NEGATIVE);
        // Cancel closes the screen without scanning, so still no table.
        assertTrue(main.isFinishing());
        assertNull(table());

        // Later launch with a table: no dialog.
        laterLaunch(true);
        // Clears the list of shown dialogs so getLatestDialog can only see one opened by the next
        // launch.
        ShadowDialog.reset();
        launchMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpShowsChangelogAndEulaAndMenuOpensStorePage() throws Exception {
        laterLaunch(true);
        MainVolumeActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.help);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("v2.1.5 Full", shadowOf(help).getTitle());
        String helpText = text(help);
        // The help body is help_text, a "Changelog" heading and change_text, in that order;
        // checking both ends leaves room for whatever sits between them.
        assertTrue(helpText.startsWith(main.getText(R.string.help_text).toString()));
        assertTrue(helpText.endsWith("Changelog\n" + main.getText(R.string.change_text)));

        // The neutral button on the help dialog opens the EULA.
        click(help, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EULA", shadowOf(eula).getTitle());
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        try (InputStream in = app.getAssets().open("EULA")) {
            in.transferTo(asset);
        }
        // The EULA dialog must show the EULA asset unchanged apart from leading and trailing
        // whitespace, which trim removes on both sides.
        assertEquals(asset.toString("UTF-8").trim(), text(eula).trim());

        shadowOf(main).clickMenuItem(R.id.marketDevPageLink);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ExamplePublisher", store.getDataString());
    }

    private QuickStart openTour() throws Exception {
        // The tour is opened from a calibrated later launch so no calibration dialog interferes;
        // the Intent MainVolumeActivity started is only recorded by Robolectric, so it is built
        // into a QuickStart here.
        laterLaunch(true);
        MainVolumeActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.quickstart);
        Intent tour = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(QuickStart.class, tour).setup().get();
    }

    private static String page(QuickStart tour) {
        // Joins the title, the page label, the Next button's text, whether Back is enabled and the
        // URL last loaded into the WebView, so each page is checked with one comparison.
        return tour.titleText.getText() + " " + tour.pageNumber.getText() + " " + tour.nextButton.getText() + " "
                + tour.backButton.isEnabled() + " " + shadowOf(tour.webView).getLastLoadedUrl();
    }

    @Test
    public void tourHasFourPagesWithNextBackAndFinish() throws Exception {
        QuickStart tour = openTour();
        // Opening the tour sets shownQuickStart.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shownQuickStart", false));
        assertEquals("Introduction 1/4 Next false file:///android_asset/intro1.html", page(tour));
        tour.nextButton.performClick();
        assertEquals("Volume Sliders 2/4 Next true file:///android_asset/intro2.html", page(tour));
        tour.nextButton.performClick();
        // Two more Nexts go from page 2 to page 4, where the Next button reads Finish.
        tour.nextButton.performClick();
        assertEquals("Tips 4/4 Finish true file:///android_asset/intro4.html", page(tour));
        tour.backButton.performClick();
        assertEquals("Profiles 3/4 Next true file:///android_asset/intro3.html", page(tour));
        tour.nextButton.performClick();
        // Next on page 3 only turns the page; the second Next, pressed on page 4, closes the tour.
        assertFalse(tour.isFinishing());
        tour.nextButton.performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void tourPagesClampAtBothEnds() throws Exception {
        // Next past page 4 stays on page 4 while closing.
        QuickStart tour = openTour();
        // From page 1 three Nexts reach page 4 and the fourth is the Finish press; pageIndex
        // counts from 1 and stays at 4 rather than 5.
        for (int i = 0; i < 4; i++) tour.nextButton.performClick();
        assertEquals(4, tour.pageIndex);
        assertEquals("Tips 4/4 Finish true file:///android_asset/intro4.html", page(tour));
        assertTrue(tour.isFinishing());

        // Back on page 1 (its handler, though the button is disabled there) closes on page 1.
        tour = Robolectric.buildActivity(QuickStart.class).setup().get();
        // This tour is built without an intent; pageIndex bottoms out at 1, not 0.
        tour.backButton.performClick();
        assertEquals(1, tour.pageIndex);
        assertEquals("Introduction 1/4 Next false file:///android_asset/intro1.html", page(tour));
        assertTrue(tour.isFinishing());
    }
}
