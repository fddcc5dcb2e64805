/*
 * Keeps a row's CheckedPackage and the adapter's checkedPackages map in step with its checkbox.
 * The package is read from the checkbox tag that getView sets, so one listener serves every item a
 * recycled row shows.
 */
package evderix.finevolumev2.packagelists;

import android.widget.CompoundButton;

final class RowCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final PackageListAdapter adapter;
	private final RowHolder holder;

	RowCheckListener(final PackageListAdapter adapter, final RowHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	public final void onCheckedChanged(final CompoundButton buttonView,
	                                   final boolean isChecked)
	{
		CheckedPackage currentApp = (CheckedPackage) this.holder.check.getTag();
		currentApp.setChecked(buttonView.isChecked());
		if (isChecked)
		{
			currentApp.setChecked(true);
			// Stored with the package name as both key and value; unchecking removes the key.
			this.adapter.checkedPackages.put(currentApp.getPackageInfo().packageName, currentApp.getPackageInfo().packageName);
		} else
		{
			currentApp.setChecked(false);
			this.adapter.checkedPackages.remove(currentApp.getPackageInfo().packageName);
		}
	}
}
