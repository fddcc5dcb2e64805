/*
 * Pairs an installed package's PackageInfo with a checked flag, which starts false and is read by
 * the list rows, comparators and filter.
 */
package evderix.finevolumev2.packagelists;

import android.content.pm.PackageInfo;

public final class CheckedPackage
{
	private PackageInfo packageInfo;
	private boolean checked = false;
	private boolean visible = true;

	public CheckedPackage(final PackageInfo packageInfo)
	{
		this.packageInfo = packageInfo;
		this.checked = false;
	}

	public final PackageInfo getPackageInfo()
	{
		return this.packageInfo;
	}

	public final boolean isChecked()
	{
		return this.checked;
	}

	public final void setChecked(final boolean checked)
	{
		this.checked = checked;
	}
}
