/*
 * Filters the adapter's packages on a worker thread by a text prefix and hands the result back to
 * the adapter on the UI thread. The first run snapshots visiblePackages into allPackages, and
 * every later run filters from that snapshot. A shorter or empty prefix can therefore bring rows
 * back.
 */
package evderix.finevolumev2.packagelists;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class PackageFilter extends Filter
{
	final PackageListAdapter adapter;

	PackageFilter(final PackageListAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	protected final Filter.FilterResults performFiltering(final CharSequence prefix)
	{
		FilterResults filterResults = new FilterResults();
		if (this.adapter.allPackages == null)
			synchronized (this.adapter.lock)
			{
				this.adapter.allPackages = new ArrayList(this.adapter.visiblePackages);
			}
		if ((prefix == null) || (prefix.length() == 0))
		{
			synchronized (this.adapter.lock)
			{
				ArrayList list = new ArrayList(this.adapter.allPackages);
				filterResults.values = list;
				filterResults.count = list.size();
			}
		} else
		{
			String prefixString = prefix.toString().toLowerCase();

			List allPackages = this.adapter.allPackages;
			int count = allPackages.size();
			List newVisiblePackages = new ArrayList(count);

			for (int i = 0; i < count; ++i)
			{
				CheckedPackage pack = (CheckedPackage) allPackages.get(i);
				String label = (String) pack.getPackageInfo().applicationInfo
						.loadLabel(this.adapter.packageManager);

				// case-insensitive literal match; checked packages always stay visible
				Pattern regexp = Pattern.compile(Pattern.quote((String) prefix), Pattern.CASE_INSENSITIVE);

				// Example: prefix cal keeps Calendar and Local Calc, and drops Clock unless it is
				// checked.
				if (regexp.matcher(label).find() || pack.isChecked())
					newVisiblePackages.add(pack);
			}

			filterResults.values = newVisiblePackages;
			filterResults.count = newVisiblePackages.size();
		}

		return filterResults;
	}

	@SuppressWarnings("unchecked")
	protected final void publishResults(final CharSequence prefix, final FilterResults results)
	{
		this.adapter.visiblePackages = ((List) results.values);
		// An empty result invalidates the data set instead of reporting a change.
		if (results.count > 0)
			this.adapter.notifyDataSetChanged();
		else
			this.adapter.notifyDataSetInvalidated();
	}
}
