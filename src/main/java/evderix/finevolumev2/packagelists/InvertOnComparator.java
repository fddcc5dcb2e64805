/*
 * Orders packages for the checked filter state: checked packages come before unchecked ones, and
 * packages with the same checked state compare by label, ignoring case.
 */
package evderix.finevolumev2.packagelists;

import java.util.Comparator;

final class InvertOnComparator implements Comparator {
    final InvertCheckListener listener;

    InvertOnComparator(final InvertCheckListener listener) {
        this.listener = listener;
    }

    public final int compare(Object a, Object b) {
        CheckedPackage appa = (CheckedPackage) a;
        CheckedPackage appb = (CheckedPackage) b;

        String aName = (String) appa.getPackageInfo().applicationInfo.loadLabel(this.listener.activity.packageManager);
        String bName = (String) appb.getPackageInfo().applicationInfo.loadLabel(this.listener.activity.packageManager);

        int returnValue = 0;

        if (appa.isChecked() && !appb.isChecked()) {
            returnValue = -1;
        } else if (appb.isChecked() && !appa.isChecked()) {
            returnValue = 1;
        } else {
            // Labels are loaded again on every comparison, two loadLabel calls each time.
            returnValue = aName.compareToIgnoreCase(bName);
        }


        return returnValue;
    }
}
