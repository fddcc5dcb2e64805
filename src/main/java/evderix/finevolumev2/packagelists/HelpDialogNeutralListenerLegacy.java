/*
 * Handles the Done button of the help dialog built by the single-argument onCreateDialog; the
 * empty body leaves closing to the AlertDialog's own dismissal.
 */
package evderix.finevolumev2.packagelists;

import android.content.DialogInterface;

final class HelpDialogNeutralListenerLegacy implements DialogInterface.OnClickListener
{
	final PackageListPreferences activity;

	HelpDialogNeutralListenerLegacy(final PackageListPreferences activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{

	}
}
