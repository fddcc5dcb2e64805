/*
 * Tests the per-app list that opens from settings. PackageListPreferences builds a
 * PackageListAdapter of CheckedPackage rows, a PackageFilter narrows them by label, and
 * comparators set their order. Apps come in checked from the "alarms" preferences. Pausing the
 * screen writes the ticked packages back there, sets "invertmode", reloads GlobalState's alarms
 * and invertMode and stops VolumeService. The main looper is run by hand with idle(), so posted
 * work such as the list load and the help dialog finishes before the asserts.
 */
package evderix.finevolumev2.packagelists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.DataSetObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import evderix.finevolumev2.AppTestRunner;
import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.Preferences;
import evderix.finevolumev2.R;
import evderix.finevolumev2.VolumeService;

/** The app list, with its filter and orderings. */
@RunWith(AppTestRunner.class)
public class PackageListTest {
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();

    /**
     * Robolectric's paused looper runs posted main-thread tasks only when idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting nonLocalizedLabel makes loadLabel return the label without any resources.
     */
    private static PackageInfo info(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static CheckedPackage row(String label, boolean checked) {
        // The package name is "com.example." plus the label, so each label used in a test must be
        // unique.
        CheckedPackage row = new CheckedPackage(info("com.example." + label, label));
        row.setChecked(checked);
        return row;
    }

    private static String label(Object row) {
        // This cast requires every adapter item to be a CheckedPackage.
        return ((CheckedPackage) row).getPackageInfo().applicationInfo
                .loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString();
    }

    /**
     * A set ignores order, so only which rows the filter kept is checked.
     */
    private static Set<String> visible(PackageListAdapter adapter) {
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add(label(adapter.getItem(i)));
        return labels;
    }

    /** The list as the settings screen's "Apps" entry opens it. */
    private ActivityController<PackageListPreferences> openFromSettings() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        Preferences settings = Robolectric.buildActivity(Preferences.class, new Intent(app, Preferences.class)).setup().get();
        // The list is opened through the preference's own intent, so it gets exactly what the
        // settings entry sends.
        Intent apps = settings.findPreference("exempt_apps_pref").getIntent();
        ActivityController<PackageListPreferences> list = Robolectric.buildActivity(PackageListPreferences.class, apps).setup();
        idle();
        return list;
    }

    @Test
    public void checkedAppsAndInvertModeAreStoredForTheOverlay() throws Exception {
        for (PackageInfo info : new PackageInfo[] {info("com.example.clock", "Alarm Clock"),
                info("com.example.notes", "Notes"), info("com.example.zebra", "zebra")}) {
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Storing zebra under its package name makes it the one app that starts checked.
        app.getSharedPreferences("alarms", 0).edit().putString("com.example.zebra", "com.example.zebra").commit();
        ActivityController<PackageListPreferences> controller = openFromSettings();
        PackageListPreferences list = controller.get();
        PackageListAdapter adapter = list.adapter;

        // Stored apps are checked and come first; then by label.
        View zebra = adapter.getView(0, null, list.getListView());
        // Lowercase "zebra" still comes first, because checked apps sort ahead of the label order.
        assertEquals("zebra", ((TextView) zebra.findViewById(R.id.label)).getText().toString());
        assertTrue(((CheckBox) zebra.findViewById(R.id.check)).isChecked());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add(label(adapter.getItem(i)));
        assertTrue(labels.indexOf("Alarm Clock") < labels.indexOf("Notes"));

        // Tick Notes, untick zebra.
        ((CheckBox) adapter.getView(labels.indexOf("Notes"), null, list.getListView()).findViewById(R.id.check)).performClick();
        ((CheckBox) zebra.findViewById(R.id.check)).performClick();

        // The "alarm" filter keeps alarm apps and checked ones.
        list.filterCheckBox.performClick();
        // Filter.filter runs its filtering on a worker thread, so this waits up to 500 × 20 ms,
        // about 10 s, for the count to drop from the full size. It idles on each pass so
        // publishResults is delivered.
        for (int i = 0; i < 500 && adapter.getCount() == labels.size(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(new HashSet<>(Arrays.asList("Alarm Clock", "Notes")), visible(adapter));

        // Invert mode and its help.
        list.invertHelp.performClick();
        idle();
        assertEquals("Invert Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        list.invertCheckBox.performClick();

        // Leaving stores the choice in "alarms", reloads it for the overlay and stops the service.
        controller.pause();
        // Only notes remains: it was ticked, and zebra was unticked.
        assertEquals(Set.of("com.example.notes"), app.getSharedPreferences("alarms", 0).getAll().keySet());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("invertmode", false));
        assertEquals(Arrays.asList("com.example.notes"), new ArrayList<>(app.alarms));
        assertTrue(app.invertMode);
        assertEquals(VolumeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void filterMatchesLabelsLiterallyIgnoringCaseAndKeepsCheckedApps() {
        // Built with no intent, the activity only serves as the adapter's context.
        PackageListPreferences list = Robolectric.buildActivity(PackageListPreferences.class).setup().get();
        List<CheckedPackage> rows = new ArrayList<>(Arrays.asList(row("Alarm Clock", false), row("Notes", true), row("Radio", false)));
        PackageListAdapter adapter = new PackageListAdapter(list, rows);
        int[] changes = new int[2];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
            @Override public void onInvalidated() { changes[1]++; }
        });
        // The filter's methods are called directly through the helper below, which keeps the test
        // synchronous and on one thread.
        PackageFilter filter = (PackageFilter) adapter.getFilter();

        filter(filter, "ALARM");
        assertEquals(Set.of("Alarm Clock", "Notes"), visible(adapter));
        // "a.m" matches literally: no label contains it, so only the checked Notes stays. Read as
        // a regex it would match "arm" in "Alarm".
        filter(filter, "a.m");
        assertEquals(Set.of("Notes"), visible(adapter));
        // A null prefix restores all rows, and the empty prefix below does the same.
        filter(filter, null);
        assertEquals(Set.of("Alarm Clock", "Notes", "Radio"), visible(adapter));
        filter(filter, "");
        assertEquals(3, adapter.getCount());
        // Every filter so far left rows, so only onChanged fired.
        assertEquals(0, changes[1]);

        // Nothing left: the list is invalidated rather than refreshed.
        rows.get(1).setChecked(false);
        filter(filter, "zzz");
        assertEquals(0, adapter.getCount());
        // The four earlier filters each counted a change, while "zzz" left nothing and invalidated
        // instead.
        assertEquals(4, changes[0]);
        assertEquals(1, changes[1]);
    }

    private static void filter(PackageFilter filter, String prefix) {
        var results = filter.performFiltering(prefix);
        filter.publishResults(prefix, results);
    }

    @Test
    public void comparatorsPutCheckedAppsFirstThenLabelsIgnoringCase() {
        PackageListPreferences list = Robolectric.buildActivity(PackageListPreferences.class).setup().get();
        InvertCheckListener listener = new InvertCheckListener(list);
        // All three comparators must give the same order: checked first, then by label ignoring
        // case. Compared by case, "Zed" would sort before "apple".
        for (Comparator order : new Comparator[] {new LabelComparator(list), new InvertOnComparator(listener),
                new InvertOffComparator(listener)}) {
            List<CheckedPackage> rows = new ArrayList<>(Arrays.asList(row("beta", false), row("Zed", true),
                    row("Alpha", false), row("apple", true)));
            rows.sort(order);
            List<String> labels = new ArrayList<>();
            for (CheckedPackage row : rows) labels.add(label(row));
            assertEquals(Arrays.asList("apple", "Zed", "Alpha", "beta"), labels);
        }
    }
}
