/*
 * Caches a row's icon, label and checkbox so recycled rows skip view lookups.
 */
package evderix.finevolumev2.packagelists;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder
{
	public ImageView icon;
	public TextView label;
	public CheckBox check;
}
