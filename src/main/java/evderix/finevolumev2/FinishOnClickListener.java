/*
 * Closes the activity it was given whenever a dialog button is clicked, whichever button it was.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class FinishOnClickListener implements
	DialogInterface.OnClickListener
{
	final MainVolumeActivity activity;

	FinishOnClickListener( final MainVolumeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface i, final int ii)
	{
		this.activity.finish();
	}
}
