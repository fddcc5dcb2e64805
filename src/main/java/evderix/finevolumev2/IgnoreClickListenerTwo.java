package evderix.finevolumev2;

import android.content.DialogInterface;

final class IgnoreClickListenerTwo implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	IgnoreClickListenerTwo(MainVolumeActivity main)
	{
		this.activity=main;
	}
	/**
	 * Chosen only to close the dialog without side effects.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		

		
		
	}

}
