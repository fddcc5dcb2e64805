/*
 * Drives the settings screens under Robolectric. It opens the Like us screen from Preferences,
 * confirms the Facebook and Twitter rows, and checks the URIs of started activities and the row
 * summaries. It also checks the Buy row, the +1 dialog, and that a second visit shows only two
 * rows. The helpers find a row by its title in the list adapter, tap it, and idle the main looper
 * so posted work runs before each assertion.
 */
package evderix.facebooklikeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import evderix.finevolumev2.AppTestRunner;
import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.Preferences;

/** The "Like us" screen opened from the settings screen. */
@RunWith(AppTestRunner.class)
public class LikeUsTest {
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final ShadowApplication started = shadowOf(app);

    /**
     * Runs the queued main-looper tasks, so clicks, dialogs and posted updates have finished.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the index of the first adapter row that is a Preference with this exact title. Any
     * other row is skipped, and an AssertionError is thrown if none matches.
     */
    private static int position(PreferenceActivity screen, String title) {
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && title.equals(String.valueOf(((Preference) row).getTitle()))) return i;
        }
        throw new AssertionError("no row " + title);
    }

    private static View row(PreferenceActivity screen, String title) {
        ListView list = screen.getListView();
        // A null convertView makes the adapter build a fresh view, so its summary shows the
        // preference's current state.
        return list.getAdapter().getView(position(screen, title), null, list);
    }

    private static void tap(PreferenceActivity screen, String title) {
        ListView list = screen.getListView();
        int at = position(screen, title);
        // Goes through the list's item-click path as a tap on the row would, then idles so the
        // click's work completes.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        idle();
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    private String nextUri() {
        // Throws NullPointerException when no started activity is queued.
        return started.getNextStartedActivity().getDataString();
    }

    /** Taps a row, confirms its dialog and returns the pages it opened. */
    private String confirm(PreferenceActivity screen, String title) {
        tap(screen, title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        StringBuilder pages = new StringBuilder();
        // Drains every queued started activity, joining their data URIs with single spaces.
        for (Intent i; (i = started.getNextStartedActivity()) != null; ) pages.append(i.getDataString()).append(' ');
        return pages.toString().trim();
    }

    @Test
    public void likeUsRows() {
        // Gives the app's package info one signature before any screen is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        idle();
        tap(settings, "Like us");
        // The Like us row starts FacebooklikeusActivity, and that same intent is then used to
        // launch it.
        Intent open = started.getNextStartedActivity();
        assertEquals(FacebooklikeusActivity.class.getName(), open.getComponent().getClassName());

        FacebooklikeusActivity likeUs = Robolectric.buildActivity(FacebooklikeusActivity.class, open).setup().get();
        idle();
        assertEquals("Like our page", summary(row(likeUs, "Facebook")));
        assertEquals("fb://page/100000000000000", confirm(likeUs, "Facebook"));
        // After confirming, the row reads Thanks and its preference is disabled.
        assertEquals("Thanks", summary(row(likeUs, "Facebook")));
        assertFalse(likeUs.getPreferenceManager().findPreference("facebook").isEnabled());
        // The profile, then the follow page (Robolectric keeps the one intent, changed in between).
        assertTrue(confirm(likeUs, "Twitter").matches("twitter://\\S+ twitter://follow\\?user_id=100000000"));
        assertEquals("Thanks", summary(row(likeUs, "Twitter")));

        tap(likeUs, "Buy");
        // Buy opens a store page at once, with no confirm dialog.
        assertTrue(nextUri().startsWith("market://details?id="));

        // +1: the row holds the +1 button; a tap on the row opens the +1 dialog.
        View plusOne = row(likeUs, "+1 This");
        // The row's widget frame holds the +1 button as its first child.
        View button = ((android.view.ViewGroup) plusOne.findViewById(android.R.id.widget_frame)).getChildAt(0);
        assertEquals("+1", ((TextView) button).getText().toString());
        ((View) button.getParent().getParent()).performClick();
        idle();
        Dialog plus = ShadowDialog.getLatestDialog();
        assertTrue(plus.isShowing());
        assertEquals("Click the icon to +1", String.valueOf(shadowOf(plus).getTitle()));

        // The likes are kept: a later visit leaves the thanked rows out.
        FacebooklikeusActivity again = Robolectric.buildActivity(FacebooklikeusActivity.class, open).setup().get();
        idle();
        // Facebook and Twitter were thanked, so only two rows remain; the position calls throw if
        // Buy or +1 This is missing.
        assertEquals(2, again.getListView().getAdapter().getCount());
        position(again, "Buy");
        position(again, "+1 This");
    }
}
