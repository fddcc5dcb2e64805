/*
 * Re-filters and re-sorts the package list when the filter checkbox changes. Checked narrows the
 * list to labels containing alarm and sorts with InvertOnComparator; unchecked clears the filter
 * and sorts with InvertOffComparator.
 */
package evderix.finevolumev2.packagelists;

import android.widget.CompoundButton;

final class InvertCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PackageListPreferences activity;

    InvertCheckListener(final PackageListPreferences activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        if (isChecked) {

            // filter runs on a worker thread and publishes afterwards, so the sort and notify
            // below act before the filtered results arrive.
            this.activity.adapter.getFilter().filter("alarm");


            this.activity.adapter.sort(new InvertOnComparator(this));


            this.activity.adapter.notifyDataSetChanged();
        } else {
            this.activity.adapter.getFilter().filter("");

            this.activity.adapter.sort(new InvertOffComparator(this));

            this.activity.adapter.notifyDataSetChanged();

        }

    }
}
