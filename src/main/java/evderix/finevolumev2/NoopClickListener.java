package evderix.finevolumev2;

import android.content.DialogInterface;

/**
 * Dialog button listener that holds the main activity; its click method has an empty body.
 */
final class NoopClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	NoopClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		

		
		
	}

}
