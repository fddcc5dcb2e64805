/*
 * Tests the trial licence, the unlock and billing checks, and the rating prompt through the app's
 * real entry points: registerUuid, checkUnlock, broadcasts, and main-screen launches with intent
 * extras. Dialogs are found by the text they show, and licence notifications are read by id 6. The
 * licence server is reached through the "evderix.licenseserver" system property, which one test
 * points at an unreachable port and then restores. Rating state lives in the "apprater" store, and
 * launches of the main screen advance its counters.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evderix.triallicensinggdocs.LicenseServerStub;

/** The trial licence, unlock and purchase, and the rating prompt, with their branches. */
@RunWith(AppTestRunner.class)
public class TrialAndUnlockTest {
    /**
     * Given to the app and to unlocker packages wherever their signatures are meant to match.
     */
    private static final Signature KEY = new Signature("0a0b0c");
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainVolumeActivity launchMain(Intent launch) {
        MainVolumeActivity main = Robolectric.buildActivity(MainVolumeActivity.class, launch).setup().get();
        idle();
        return main;
    }

    private MainVolumeActivity launchMain() {
        return launchMain(Intent.makeMainActivity(new ComponentName(app, MainVolumeActivity.class)));
    }

    /** All texts in a view tree, one a line. */
    private static String texts(View view) {
        // A TextView gives its text and a newline, and a group concatenates its children in order.
        // Any other view contributes an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The showing dialog whose window holds the given text, or null. */
    private static Dialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and then dismissed stay in the shadow list, so isShowing is
            // checked as well.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static EditText field(View view) {
        // Depth-first, returning the first EditText found, or null when there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Notification notification() {
        // The licence notifications share id 6. A cancelled notification reads as null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The data of the next started activity that has any, skipping others (the tour). */
    private String nextStartedUri() {
        // Started activities are consumed until one has data, so earlier starts without data are
        // skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getData() != null) return i.getDataString();
        }
        return null;
    }

    private String lastBroadcast() {
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction();
    }

    private static String deadServer() throws Exception {
        // Binds port 0 on loopback to get a free port number. try-with-resources closes the socket
        // before the URL is used, so connections there are refused unless something else takes the
        // port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void trialLicence() throws Exception {
        // App start registered the trial: the stand-in refused it, so no expiry is known.
        String uuid = settings.getString("uuid", "");
        assertTrue(uuid.length() > 0);
        assertEquals(uuid, app.uuid);
        // A refused registration stores 0 as the expiry time.
        assertEquals(0, settings.getInt("expiryTime", -1));
        assertEquals("Trial Expired", title(notification()));
        assertTrue(settings.getBoolean("shownExpNoti", false));

        // That refusal is an expired trial: the main screen shows dialog 7 on resume.
        MainVolumeActivity main = launchMain();
        assertEquals(7, (int) shadowOf(main).getLastShownDialogId());
        assertTrue(shadowOf(main).getDialogById(7).isShowing());
        // The check fails (server unreachable): error broadcast, notification and dialog 8.
        System.setProperty("evderix.licenseserver", deadServer());
        try {
            app.registerUuid();
        } finally {
            System.setProperty("evderix.licenseserver", LicenseServerStub.start());
        }
        idle();
        assertEquals("Error verifying trial", title(notification()));
        assertNotNull(showing("Error validating trial"));
        // The error text is kept on the main activity, prefixed "Local error" for a failure to
        // connect.
        assertTrue(main.errorMessage.startsWith("Local error"));
        // The next start after that error shows dialog 8 on resume.
        main = launchMain();
        assertEquals(8, (int) shadowOf(main).getLastShownDialogId());
        Dialog error = shadowOf(main).getDialogById(8);
        EditText id = field(error.getWindow().getDecorView());
        assertEquals(uuid, id.getText().toString());
        // Appending and deleting both leave the shown uuid unchanged, so the field is read-only.
        id.getText().append("x");
        id.getText().delete(0, 4);
        assertEquals(uuid, id.getText().toString());

        // Check Again asks the licence server, which refuses: dialog 7 with the uuid.
        press(error, DialogInterface.BUTTON_NEUTRAL);
        Dialog expired = shadowOf(main).getDialogById(7);
        assertTrue(expired.isShowing());
        assertEquals(uuid, field(expired.getWindow().getDecorView()).getText().toString());
        // The positive button opens the unlocker's store page. nextStartedUri skips any started
        // activity without data.
        press(expired, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=evderix.finevolume.unlocker", nextStartedUri());
        // The negative button cancels the notification and finishes the main screen.
        press(expired, DialogInterface.BUTTON_NEGATIVE);
        assertNull(notification());
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedExpiryDecidesTheTrial() {
        SharedPreferences licence = app.getSharedPreferences("evderixLicensePrefs", 0);
        // Expiry is stored in seconds. This one is a day ahead, at now plus 86400.
        int future = (int) (System.currentTimeMillis() / 1000) + 86400;
        licence.edit().putInt("evderixLicenseExpiry", future).commit();
        app.registerUuid();
        assertNull(notification());
        assertEquals("evderix.finevolume.validtrial", lastBroadcast());
        assertEquals(future, settings.getInt("expiryTime", 0));

        // An expired date is refused locally; the expiry notification is only posted once.
        licence.edit().putInt("evderixLicenseExpiry", future - 2 * 86400).commit();
        // The expiry now lies a day in the past, so it is refused locally. No notification is
        // posted again, because shownExpNoti is already true.
        app.registerUuid();
        assertFalse(licence.getBoolean("evderixLicenseValid", true));
        assertNull(notification());
        // Clearing the flag lets the next refusal post the expiry notification.
        settings.edit().putBoolean("shownExpNoti", false).commit();
        app.registerUuid();
        assertEquals("Trial Expired", title(notification()));
    }

    @Test
    public void unlockAndPurchase() {
        assertFalse(app.unlocked);
        // The app's signature is set before the settings screen opens, because the screen compares
        // it against unlocker packages.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {KEY};
        Preferences settingsScreen = Robolectric.buildActivity(Preferences.class).setup().get();
        app.sendBroadcast(new Intent("evderix.finevolume.invalidlicense"));
        idle();
        Dialog invalid = showing("Unable to validate license");
        assertNotNull(invalid);
        press(invalid, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=evderix.finevolume.unlocker", nextStartedUri());

        // Check Again asks billing; the stand-in answers unpaid and the dialog comes back.
        settingsScreen.showDialog(1);
        // Check Again dismisses the dialog and starts billing with the TEST_LICENSE action.
        // Overlay service starts queued beforehand are skipped to reach it.
        press(invalid, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(invalid.isShowing());
        Intent billing = shadowOf(app).getNextStartedService();
        while (billing.getComponent().getClassName().equals(VolumeService.class.getName())) billing = shadowOf(app).getNextStartedService();
        assertEquals(InAppBillingService.class.getName(), billing.getComponent().getClassName());
        assertEquals(GlobalState.TEST_LICENSE, billing.getIntExtra(GlobalState.MARKET_ACTION, 0));
        // Running the billing service answers unpaid, and the same dialog instance shows again.
        Robolectric.buildService(InAppBillingService.class, billing).create().startCommand(0, 1);
        idle();
        assertTrue(invalid.isShowing());

        // The unlocker installed: checkUnlock unlocks and asks it to check its licence.
        AppTestRunner.installUnlocker(app);
        // checkUnlock sets both flags and broadcasts the check-licence action to the unlocker.
        app.checkUnlock();
        assertTrue(app.unlocked && app.licensed);
        assertEquals("evderix.finevolume.checklicense", lastBroadcast());

        // The purchase dialog on the main screen.
        launchMain(new Intent(app, MainVolumeActivity.class).putExtra("firstbought", true));
        // The firstbought extra shows the thank-you dialog once and records it in
        // shownFirstBought.
        assertNotNull(showing("Thank you for purchasing the app."));
        assertTrue(settings.getBoolean("shownFirstBought", false));
    }

    @Test
    public void unlockNeedsBothUnlockerPackagesSignedAlike() {
        String donate = "evderix.finevolumev2.unlocker.pro.key.donate.full";
        MainVolumeActivity main = launchMain(new Intent(app, MainVolumeActivity.class).putExtra("invalidLicense", true));
        // Check Again on the main screen's "Sorry!" dialog runs the unlocker check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {KEY};
        // Both packages are installed, but the second is signed differently, so Check Again must
        // leave the app locked.
        install(donate, KEY);
        install("evderix.finevolume.unlocker", new Signature("0d0e0f"));
        press(showing("Sorry!"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(app.unlocked || app.licensed);

        // The second package now matches, but the first is removed, so the app is still locked.
        install("evderix.finevolume.unlocker", KEY);
        shadowOf(app.getPackageManager()).removePackage(donate);
        app.sendBroadcast(new Intent("evderix.finevolume.showinvalidlicense"));
        idle();
        press(showing("Sorry!"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(app.unlocked || app.licensed);

        // With both packages present and matching, the same button unlocks, and the screen stays
        // open.
        install(donate, KEY);
        main.showDialog(1);
        press(showing("Sorry!"), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.unlocked && app.licensed);
        assertFalse(main.isFinishing());
        main.showDialog(1);
        // Declining in the dialog finishes the main screen.
        press(showing("Sorry!"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    private Button button(Dialog dialog, String label) {
        // Searches only the touchable views of the dialog window and matches the label exactly.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        }
        // Fails the test with the label when no such button exists.
        throw new AssertionError("no " + label);
    }

    private void dueForRating() {
        // One launch already counted and a first launch six days ago (6 × 86400000 ms), so the
        // next launch of a paid copy is due for the prompt.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 6 * 86400000L).commit();
    }

    @Test
    public void ratingPrompt() {
        AppTestRunner.paid(app);
        settings.edit().putBoolean("firstrunplus", false).commit();
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        dueForRating();
        launchMain();
        Dialog prompt = showing("please consider commenting or rating");
        button(prompt, "Rate").performClick();
        assertFalse(prompt.isShowing());
        // Rate opens the app's own store page.
        assertEquals("market://details?id=evderix.finevolumev2", nextStartedUri());

        launchMain();
        // Two launches since dueForRating, each adding one to the count of 1, bring it to 3.
        assertEquals(3, rater.getLong("launch_count", 0));
        prompt = showing("please consider commenting or rating");
        // Remind me later does not set dontshowagain, so the next launch asks again.
        button(prompt, "Remind me later").performClick();
        assertFalse(prompt.isShowing());
        assertFalse(rater.getBoolean("dontshowagain", false));

        launchMain();
        prompt = showing("please consider commenting or rating");
        button(prompt, "No, thanks").performClick();
        // No, thanks sets dontshowagain. The next launch shows no prompt, and the count also stops
        // rising, staying at 4 on that launch.
        assertTrue(rater.getBoolean("dontshowagain", false));
        launchMain();
        assertNull(showing("please consider commenting or rating"));
        assertEquals(4, rater.getLong("launch_count", 0));
    }

    @Test
    public void ratingPromptWaitsForUnlockLaunchesAndDays() {
        settings.edit().putBoolean("firstrunplus", false).commit();
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // A locked copy is never asked, though its launches are counted.
        dueForRating();
        // The count rises to 2 on this launch, but a locked copy gets no prompt.
        launchMain();
        assertNull(showing("please consider commenting or rating"));
        assertEquals(2, rater.getLong("launch_count", 0));

        AppTestRunner.paid(app);
        // With the rater store cleared, the first paid launch records a new first-launch date.
        rater.edit().clear().commit();
        launchMain();
        assertNull(showing("please consider commenting or rating"));
        long first = rater.getLong("date_firstlaunch", 0);
        assertTrue(first > 0);
        launchMain();
        assertNull(showing("please consider commenting or rating"));
        // Later launches keep that recorded date, and with so few launches and no days passed,
        // none of them prompts.
        assertEquals(first, rater.getLong("date_firstlaunch", 0));
    }
}
