/*
 * Orders packages for the unchecked filter state: checked packages come before unchecked ones, and
 * packages with the same checked state compare by label, ignoring case.
 */
package evderix.finevolumev2.packagelists;

import java.util.Comparator;

final class InvertOffComparator implements Comparator {
    final InvertCheckListener listener;

    InvertOffComparator(final InvertCheckListener listener) {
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
            // Example: unchecked Zoo and apple give a positive value, so apple sorts first, while
            // a checked Zoo would sort before both.
            returnValue = aName.compareToIgnoreCase(bName);
        }


        return returnValue;
    }
}
