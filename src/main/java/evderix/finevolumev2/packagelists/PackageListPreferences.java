/*
 * Lets the user pick installed packages from a checkable list and saves the picks along with an
 * invert setting. onCreate wraps each installed package in a CheckedPackage, marks those named in
 * the alarms preferences, sorts checked ones first and attaches the adapter and the header's
 * listeners. onPause saves the checked packages and the invert checkbox state, stops VolumeService
 * when the overlay setting is on, then calls loadSettings. onResume restores the invert checkbox.
 * Dialog id 2 is the Invert Mode help text.
 */
package evderix.finevolumev2.packagelists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.R;
import evderix.finevolumev2.VolumeService;

public class PackageListPreferences extends ListActivity {
    PackageManager packageManager = null;
    CheckBox filterCheckBox = null;
    List packages = null;
    PackageListAdapter adapter = null;
    ListView listView = null;
    CheckBox invertCheckBox = null;
    TextView invertHelp = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.packageManager = this.getPackageManager();

        View headerView = this.getLayoutInflater().inflate(R.layout.packagelistheader, null);
        this.listView = this.getListView();
        // The header is added before setListAdapter, since ListView on older platform versions
        // rejects headers added after an adapter is set.
        listView.addHeaderView(headerView);
        this.filterCheckBox = (CheckBox) findViewById(R.id.filterCheckbox);

        SharedPreferences checkedPackages = this.getApplicationContext().getSharedPreferences("alarms", 0);

        Map<String, ?> checkedPackagesMap = checkedPackages.getAll();
        List checkedPackageInfos = new ArrayList();

        List<PackageInfo> allPackageInfos = this.packageManager.getInstalledPackages(16);
        for (final PackageInfo packageInfo : allPackageInfos) {

            CheckedPackage newPackage = new CheckedPackage(packageInfo);
            // A package counts as checked when its package name is a key in the alarms
            // preferences; the stored value is not read.
            if (checkedPackagesMap.containsKey(packageInfo.applicationInfo.packageName)) {
                newPackage.setChecked(true);
            }

            checkedPackageInfos.add(newPackage);
        }

        this.packages = checkedPackageInfos;
        this.adapter = new PackageListAdapter(this, packages);
        adapter.sort(new LabelComparator(this));

        this.setListAdapter(adapter);
        // The filter checkbox drives filtering and sorting through InvertCheckListener; the invert
        // checkbox has no listener and is only read in onPause.
        this.filterCheckBox.setOnCheckedChangeListener(new InvertCheckListener(this));

        this.invertCheckBox = (CheckBox) this.findViewById(R.id.invertCheckbox);
        this.invertHelp = (TextView) this.findViewById(R.id.invertHelp);
        this.invertHelp.setOnClickListener(new ShowInvertHelpListener(this));
        // LinkMovementMethod makes links inside the help text clickable.
        this.invertHelp.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // Any id other than 2 gets this empty dialog.
        Dialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (id) {
            // Id 2 is the Invert Mode help shown by ShowInvertHelpListener; the managed-dialog
            // mechanism builds it once and reuses it on later showDialog calls.
            case 2:
                ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.dialogbase, null);
                TextView textView = (TextView) scrollView.findViewById(R.id.dialogTextview);
                textView.setText("When checked, the automatic dial overlay will only be shown if selected apps are running in the foreground.");
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Invert Mode")
                        .setIcon(android.R.drawable.ic_menu_help)
                        .setView(scrollView)
                        .setNeutralButton("Done", new HelpDialogNeutralListener(this))
                .create();

                break;
            default:
                break;
        }


        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
            Dialog dialog = new AlertDialog.Builder(this).create();

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (id) {
                case 2:
                    ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.dialogbase, null);
                    TextView textView = (TextView) scrollView.findViewById(R.id.dialogTextview);
                    textView.setText("When checked, the automatic dial overlay will only be shown if selected apps are running in the foreground.");
                    dialog = new AlertDialog.Builder(this)
                            .setTitle("Invert Mode")
                            .setIcon(android.R.drawable.ic_menu_help)
                            .setView(scrollView)
                            .setNeutralButton("Done", new HelpDialogNeutralListenerLegacy(this))
                            .create();

                    break;
                default:
                    break;
            }


            return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved first, so the alarms preferences hold the current checks before the service is
        // stopped and loadSettings runs.
        this.adapter.saveCheckedPackages();
        Intent intent = new Intent(PackageListPreferences.this, VolumeService.class);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean overlay = sp.getBoolean("enableoverlay", true);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("invertmode", this.invertCheckBox.isChecked());
        e.commit();

        // The service is stopped only when the overlay setting is on, and it is not restarted
        // here.
        if (overlay) {
            this.getApplicationContext().stopService(intent);
        }

        ((GlobalState) this.getApplicationContext()).loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // invertmode defaults to false when it was never saved, leaving the box unchecked.
        boolean invertmode = sp.getBoolean("invertmode", false);
        this.invertCheckBox.setChecked(invertmode);

    }


}
