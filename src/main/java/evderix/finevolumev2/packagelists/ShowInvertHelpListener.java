/*
 * Opens the Invert Mode help dialog, id 2 in onCreateDialog, when the help text is clicked.
 */
package evderix.finevolumev2.packagelists;

import android.view.View;

final class ShowInvertHelpListener implements View.OnClickListener
{
	final PackageListPreferences activity;

	ShowInvertHelpListener(final PackageListPreferences activity)
	{
		this.activity = activity;
	}

	public final void onClick(final View view)
	{

		this.activity.showDialog(2);

	}
}
