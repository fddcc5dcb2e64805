package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Dialog button listener that holds the main activity; its click method has an empty body.
 */
final class IgnoreClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	IgnoreClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		

		
		
	}

}
