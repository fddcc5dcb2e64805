/*
 * Tests the home-screen widget and the profile shortcut on an app whose trial is refused at start,
 * then marks it paid with AppTestRunner.paid and repeats the same actions to see them take effect.
 * Both tests first call OverlayTest.storeMappings, and then use OverlayTest.run to build and run
 * the service that a click or shortcut queued. The locked checks must come before paid(g), because
 * after that call the same application answers as unlocked.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import evderix.finevolumev2.shortcut.LauncherShortcut;

/** The home-screen widget and the profile shortcuts. */
@RunWith(AppTestRunner.class)
public class WidgetAndShortcutTest {

    @Test
    public void widgetButtonShowsOverlayAndImageOnlyWhenUnlocked() throws Exception {
        GlobalState g = (GlobalState) RuntimeEnvironment.getApplication();
        OverlayTest.storeMappings(g);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(g));
        // A widget drawn while locked keeps its image row GONE; the one created after paid(g)
        // below shows it, so the provider decides visibility at draw time.
        int locked = widgets.createWidget(FineVolumeWidgetProvider.class, R.layout.widget_layout);
        assertEquals(View.GONE, widgets.getViewFor(locked).findViewById(R.id.WidgetImageViewRL).getVisibility());

        // The expired trial (refused at app start) shows no overlay.
        widgets.getViewFor(locked).findViewById(R.id.WidgetButton2).performClick();
        // getNextStartedService takes the intent that the click queued, and run turns it into a
        // live service so that shown can report whether the overlay appeared.
        assertFalse(OverlayTest.shown(OverlayTest.run(shadowOf(g).getNextStartedService())));

        AppTestRunner.paid(g);
        int unlocked = widgets.createWidget(FineVolumeWidgetProvider.class, R.layout.widget_layout);
        assertEquals(View.VISIBLE, widgets.getViewFor(unlocked).findViewById(R.id.WidgetImageViewRL).getVisibility());
        widgets.getViewFor(unlocked).findViewById(R.id.WidgetButton2).performClick();
        VolumeService overlay = OverlayTest.run(shadowOf(g).getNextStartedService());
        assertTrue(OverlayTest.shown(overlay));
        // WidgetButton2 targets the media stream, so the overlay's message names it.
        assertEquals("Media volume", overlay.messageText.getText().toString());

        View before = widgets.getViewFor(locked);
        // Without this flag the shadow may re-apply the update to the existing view, and
        // assertNotSame could not prove that a redraw happened.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        Intent redraw = new Intent(g, UpdateWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {locked});
        // startCommand(0, 1) passes flags 0 and start id 1. The service must redraw the listed id
        // and then stop itself.
        UpdateWidgetService updater = Robolectric.buildService(UpdateWidgetService.class, redraw).create().startCommand(0, 1).get();
        assertNotSame(before, widgets.getViewFor(locked));
        assertTrue(shadowOf(updater).isStoppedBySelf());
    }

    @Test
    public void shortcutPickerReturnsProfileShortcutThatAppliesProfile() throws Exception {
        GlobalState g = (GlobalState) RuntimeEnvironment.getApplication();
        OverlayTest.storeMappings(g);
        // The profile stored under key "2" is the one at list position 2, which the picker names
        // "Profile 3".
        g.getSharedPreferences("profiles", 0).edit().putString("2", "0,60,60,60,60,60").commit();

        Activity picker = Robolectric.buildActivity(LauncherShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = picker.findViewById(R.id.profileShortcutListview1);
        assertEquals(4, list.getCount());
        // performItemClick needs the row's view, its position and its id. Position 2 picks the
        // profile stored above.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Profile 3", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(picker.isFinishing());

        // The returned shortcut intent opens LauncherShortcut again, so building the activity from
        // it plays a launcher tap.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        AudioManager audio = g.getSystemService(AudioManager.class);
        // On the expired trial (refused at app start) the service applies nothing.
        Robolectric.buildActivity(LauncherShortcut.class, shortcut).setup();
        OverlayTest.run(shadowOf(g).getNextStartedService());
        // While the trial is refused, the music stream stays at its starting 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        AppTestRunner.paid(g);
        Activity tapped = Robolectric.buildActivity(LauncherShortcut.class, shortcut).setup().get();
        assertTrue(tapped.isFinishing());
        assertEquals("Setting profile 3", ShadowToast.getTextOfLatestToast());
        OverlayTest.run(shadowOf(g).getNextStartedService());
        // Once paid, applying profile 3 moves the music stream from 0 to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
