/*
 * Drives the Preferences activity through its preference rows and dialogs, then checks each value
 * in three places: default shared preferences, the app's loaded fields, and the overlay service's
 * stops and starts. The app's own package signature is set before every open, and the unlock tests
 * compare installed unlocker packages against that signature. The colour test goes on to launch
 * the main screen and sample drawn pixels to see the chosen tint. Helpers tap rows as the screen
 * would and search dialog view trees for widgets.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import custompreferences.simplecolorpicker.ColorDialogPreference;
import evderix.facebooklikeus.DirectPreferenceFacebook;
import evderix.volume.VolumeController;
import general.seekbar.IntEditTextPreference;

/** The settings screen. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Records service starts and stops, which serviceCalls drains.
     */
    private final ShadowApplication services = shadowOf(app);
    private Preferences settings;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preferences open() {
        // Gives the app a fixed signature each time, before the activity is built and reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        settings = Robolectric.buildActivity(Preferences.class, new Intent(app, Preferences.class)).setup().get();
        idle();
        return settings;
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /** Taps a preference as its row would; a dialog preference's dialog is returned. */
    private AlertDialog tap(String key) {
        // Passing the preference screen is how a row tap reaches the preference's click handling.
        pref(key).performClick(settings.getPreferenceScreen());
        idle();
        // Null for a row that is not a DialogPreference, such as a check box.
        return pref(key) instanceof DialogPreference ? (AlertDialog) ((DialogPreference) pref(key)).getDialog() : null;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void choose(String key, String value) {
        ListPreference list = (ListPreference) pref(key);
        AlertDialog dialog = tap(key);
        // Clicks the dialog item at the index of the wanted value, not the item showing that
        // label.
        shadowOf(dialog).clickOnItem(list.findIndexOfValue(value));
        idle();
    }

    /** The overlay service's stops and starts since the last call, e.g. "stop start:98". */
    private String serviceCalls() {
        StringBuilder calls = new StringBuilder();
        // Stops are drained before starts, so the result always lists stops first, whatever order
        // they actually happened in. Every stop counts, but only VolumeService starts are listed.
        for (Intent i; (i = services.getNextStoppedService()) != null; ) {
            calls.append(" stop");
        }
        for (Intent i; (i = services.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(VolumeService.class.getName())) {
                calls.append(" start:").append(i.getIntExtra(GlobalState.SERVICE_OPTION, 0));
            }
        }
        return calls.toString().trim();
    }

    @Test
    public void settingsPersistReloadAndRestartTheOverlay() {
        open();
        // Opening the screen already starts the overlay with option 98.
        assertEquals("start:98", serviceCalls());

        // A check box.
        tap("removeapichanges");
        // The tap checks the box, the value reaches both the store and the app field, and the
        // overlay is restarted.
        assertTrue(stored.getBoolean("removeapichanges", false));
        assertTrue(app.removeApiChanges);
        assertEquals("stop start:98", serviceCalls());

        // A list.
        choose("volumecurve", "2");
        assertEquals("2", stored.getString("volumecurve", null));
        assertEquals(2, app.volumeCurve);
        assertEquals("stop start:98", serviceCalls());

        // A seek bar: the dial offset bar added on this SDK, stepped with the keys.
        Preference offset = pref("icspaddingportrait");
        assertEquals("Overlay Dial Offset", offset.getTitle());
        // The offset bar sits inside the "othercategory" group rather than at the top level.
        assertSame(offset, ((PreferenceCategory) pref("othercategory")).findPreference("icspaddingportrait"));
        AlertDialog offsetDialog = tap("icspaddingportrait");
        SeekBar bar = find(offsetDialog.getWindow().getDecorView(), SeekBar.class);
        assertEquals(150, bar.getMax());
        // One right-arrow key steps the bar up from 0. OK then stores the bar's progress as an
        // int.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ok(offsetDialog);
        assertEquals(bar.getProgress(), stored.getInt("icspaddingportrait", 0));
        assertTrue(bar.getProgress() > 0);
        assertEquals("stop start:98", serviceCalls());

        // A profile name becomes its title and the preset's name.
        AlertDialog name = tap("profilename2");
        ((EditTextPreference) pref("profilename2")).getEditText().setText("Night");
        ok(name);
        assertEquals("Night", pref("profilename2").getTitle());
        assertEquals("Night", app.profileNames[1]);

        // Stream choice: several at once.
        AlertDialog streams = tap("streams_enable");
        // From the enabled set "1" to "4", these two clicks toggle one stream off and another on,
        // leaving 1, 3, 4 and 5.
        shadowOf(streams).clickOnItem(2);
        shadowOf(streams).clickOnItem(5);
        ok(streams);
        assertArrayEquals(new String[] {"1", "3", "4", "5"}, app.streams);

        // Settings that only restart the dial, or open the tour.
        serviceCalls();
        // The call before this discarded earlier calls. A dial colour change then stops the
        // service without starting it again.
        choose("dialcolor", "Red");
        assertEquals("stop", serviceCalls());
        tap("quickstart");
        assertEquals(QuickStart.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // With the overlay switched off, the service is stopped and stays off.
        tap("enableoverlay");
        // Turning the overlay off leaves only a stop, so the service is not restarted.
        assertFalse(app.overlayEnabled);
        assertEquals("stop", serviceCalls());
    }

    @Test
    public void buyEntryOnlyWhileLocked() {
        open();
        // While locked, the second entry of the category is the buy link.
        Preference buy = ((PreferenceCategory) pref("MoreAppsCategory")).getPreference(1);
        assertEquals("Buy", buy.getTitle());
        assertEquals("market://details?id=evderix.finevolume.unlocker", buy.getIntent().getDataString());

        // Unlocked: the unlocker packages installed with the app's own signature.
        Signature key = new Signature("0a0b0c");
        // Both unlocker packages must carry the same signature that open() gives the app.
        for (String name : new String[] {"evderix.finevolumev2.unlocker.pro.key.donate.full", "evderix.finevolume.unlocker"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.signatures = new Signature[] {key};
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        app.checkUnlock();
        assertTrue(app.unlocked);
        open();
        // After unlocking, the reopened screen drops the buy entry, leaving a single row.
        assertEquals(1, ((PreferenceCategory) pref("MoreAppsCategory")).getPreferenceCount());
    }

    @Test
    public void longPressOfBackShowsTheReadOnlyUuid() {
        open();
        long now = SystemClock.uptimeMillis();
        settings.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        // A second down event, 600 ms later with repeat count 1 and the long-press flag, is a held
        // Back. It opens the dialog instead of closing the screen.
        settings.dispatchKeyEvent(new KeyEvent(now, now + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, -1, 0,
                KeyEvent.FLAG_LONG_PRESS));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UUID", shadowOf(dialog).getTitle());
        EditText uuid = find(dialog.getWindow().getDecorView(), EditText.class);
        String expected = stored.getString("uuid", null);
        assertNotNull(expected);
        assertEquals(expected, uuid.getText().toString());
        // The field refuses edits, so appending leaves the stored uuid text as it was.
        uuid.getText().append("x");
        assertEquals(expected, uuid.getText().toString());
        assertFalse(settings.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customColourFromThePickerTintsDialAndPanels() throws Exception {
        open();
        AlertDialog picker = tap("customcolor2");
        View field = picker.getWindow().getDecorView().findViewWithTag("colorpickerview");
        // The left end of the middle row is pure red.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, field.getHeight() / 2f, 0));
        ok(picker);
        assertEquals(Color.RED, stored.getInt("customcolor2", 0));
        // The value "22" selects the custom colour for both the panel style and the dial.
        choose("overlaystyle", "22");
        choose("dialcolor", "22");

        // Saves mappings from a 0 to 50 controller and clears the first-run flag, so the main
        // screen builds its panels and dial.
        new VolumeController(app, 0, 50, false, false).saveVolumeMappings(app);
        stored.edit().putBoolean("firstrunplus", false).commit();
        MainVolumeActivity main = Robolectric.buildActivity(MainVolumeActivity.class,
                Intent.makeMainActivity(new ComponentName(app, MainVolumeActivity.class))).setup().get();
        idle();
        // The white art shifted by the colour, in the middle of each panel.
        for (int id : new int[] {R.id.iconimagebutton1, R.id.iconimagebutton4}) {
            assertEquals(0xFFFF0101, pixel(((View) main.findViewById(id).getParent()).getBackground(), 20));
        }
        assertEquals(0xFFFF0101, pixel(main.findViewById(R.id.linearLayout1).getBackground(), 20));
        View dial = main.dialView;
        Bitmap drawn = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(drawn));
        int centre = drawn.getPixel(dial.getWidth() / 2, dial.getHeight() / 2);
        // Only a tolerance is asserted for the dial centre: full red, with green and blue below
        // 64.
        assertTrue(Color.red(centre) == 255 && Color.green(centre) < 64 && Color.blue(centre) < 64);
    }

    @Test
    public void preferencesTakeMissingAttributesAndRefuseBadNumbers() {
        open();
        // An attribute set with nothing but a key, so each constructor must cope with its other
        // attributes missing.
        AttributeSet plain = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "number").build();
        new ColorDialogPreference(app, plain);      // no defaultValue
        new DirectPreferenceFacebook(app, plain);   // no type
        IntEditTextPreference number = new IntEditTextPreference(app, plain);
        settings.getPreferenceScreen().addPreference(number);
        number.setText("42");
        // Neither the empty text nor "forty" replaces the stored 42.
        number.setText("");
        number.setText("forty");
        assertEquals(42, stored.getInt("number", 0));
    }

    /** The colour a drawable shows at (at, at) when drawn 40 pixels square. */
    private static int pixel(Drawable drawable, int at) {
        // A fixed 40 by 40 bitmap keeps the sampled point at (20, 20) in the centre for every
        // drawable.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(at, at);
    }

    /** The first view of the given type in a dialog. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search, matching the view itself before its children. Returns null when
        // nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
