/*
 * Backs the package list, serving rows from visiblePackages, which PackageFilter replaces after
 * each filter, instead of the list held by ArrayAdapter. checkedPackages starts as every entry of
 * the private alarms preferences, changes through RowCheckListener and is written back by
 * saveCheckedPackages. Each row's checkbox tag points at that row's current CheckedPackage.
 */
package evderix.finevolumev2.packagelists;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evderix.finevolumev2.R;

public final class PackageListAdapter extends ArrayAdapter implements Filterable
{
	private final Activity activity;

	/**
	 * Keyed by package name; onCreate checks only the keys when rebuilding the checked flags.
	 */
	Map checkedPackages = new HashMap();

	final Object lock = new Object();
	/**
	 * Null until the first filter run, which fills it with the full list.
	 */
	List allPackages;
	List visiblePackages;
	PackageManager packageManager;
	private PackageFilter filter;

	public final Object getItem(final int position)
	{
		// Positions past the end return null instead of throwing.
		if (position >= this.visiblePackages.size())
			return null;
		else
		{
			CheckedPackage item = (CheckedPackage) this.visiblePackages
					.get(position);
			return item;
		}
	}

	public PackageListAdapter(final Activity activity, final List packages)
	{
		super(activity, R.layout.rowlayout, packages);
		this.activity = activity;
		this.visiblePackages = packages;
		this.packageManager = activity.getPackageManager();
		// Mode 0 is MODE_PRIVATE; getAll replaces the empty map set at the field.
		this.checkedPackages = activity.getSharedPreferences("alarms", 0)
				.getAll();
	}

	public final int getCount()
	{
		return this.visiblePackages.size();
	}

	public final long getItemId(final int position)
	{
		return position;
	}

	public final Filter getFilter()
	{
		if (this.filter == null)
			this.filter = new PackageFilter(this);
		return this.filter;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		RowHolder holder;
		View rowView2 = convertView;

		if (rowView2 == null)
		{
			LayoutInflater inflater = this.activity.getLayoutInflater();
			rowView2 = inflater.inflate(R.layout.rowlayout, null);

			holder = new RowHolder();
			holder.label = (TextView) rowView2.findViewById(R.id.label);
			holder.icon = (ImageView) rowView2.findViewById(R.id.icon);
			holder.check = (CheckBox) rowView2.findViewById(R.id.check);
			// Runs before the listener is attached, so setting the box here fires no callback.
			CheckedPackage currentRow = (CheckedPackage) holder.check.getTag();

			if (currentRow != null && currentRow.isChecked())
				holder.check.setChecked(true);
			else
				holder.check.setChecked(false);

			holder.check.setOnCheckedChangeListener(new RowCheckListener(this,
					holder));

			rowView2.setTag(holder);
			// The tag is set before setChecked below, so any callback that call triggers updates
			// this row's package, not the one the recycled view showed before.
			holder.check.setTag(this.visiblePackages.get(position));
		} else
		{
			((RowHolder) rowView2.getTag()).check.setTag(this.visiblePackages
					.get(position));
		}

		holder = (RowHolder) rowView2.getTag();

		holder.label.setText(((CheckedPackage) this.visiblePackages
				.get(position)).getPackageInfo().applicationInfo
				.loadLabel(this.packageManager));
		// The value comes from the package itself, so a triggered RowCheckListener writes back the
		// same state.
		holder.check
				.setChecked(((CheckedPackage) this.visiblePackages.get(position))
						.isChecked());
		holder.icon
				.setImageDrawable(((CheckedPackage) this.visiblePackages
						.get(position)).getPackageInfo().applicationInfo
						.loadIcon(this.packageManager));

		return rowView2;
	}

	public final void saveCheckedPackages()
	{
		SharedPreferences.Editor e = this.activity.getSharedPreferences(
				"alarms", 0).edit();
		// Stored entries are cleared and committed first, so unchecked packages drop out; the map
		// is then written and committed again.
		e.clear();
		e.commit();
		Set keys = checkedPackages.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			String value = (String) checkedPackages.get(key);
			e.putString(key, value);
		}
		e.commit();
	}
}
