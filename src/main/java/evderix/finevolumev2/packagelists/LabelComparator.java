/*
 * Orders packages for the initial list sort: checked first, then by label ignoring case, so a
 * checked Zoo precedes an unchecked Apple, which precedes an unchecked banana.
 */
package evderix.finevolumev2.packagelists;

import java.util.Comparator;

final class LabelComparator implements Comparator
{
	final PackageListPreferences activity;

	LabelComparator(final PackageListPreferences activity)
	{
		this.activity = activity;
	}

	public final int compare(Object a, Object b)
	{
		CheckedPackage appa = (CheckedPackage) a;
		CheckedPackage appb = (CheckedPackage) b;

		// Labels come from the activity's PackageManager on every comparison.
		String aName = (String) appa.getPackageInfo().applicationInfo.loadLabel(this.activity.packageManager);
		String bName = (String) appb.getPackageInfo().applicationInfo.loadLabel(this.activity.packageManager);
		int returnValue = 0;

		if ((appa.isChecked()) && (!appb.isChecked()))
		{
			returnValue = -1;
		} else if ((appb.isChecked()) && (!appa.isChecked()))
		{
			returnValue = 1;
		} else
			returnValue = aName.compareToIgnoreCase(bName);

		return returnValue;
	}
}
