/*
 * Handles the Done button of the Invert Mode help dialog; it does nothing, and the AlertDialog
 * dismisses itself on the click.
 */
package evderix.finevolumev2.packagelists;

import android.content.DialogInterface;

final class HelpDialogNeutralListener implements DialogInterface.OnClickListener
{
	final PackageListPreferences activity;

	HelpDialogNeutralListener(final PackageListPreferences activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{

	}
}
