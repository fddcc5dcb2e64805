/*
 * Dialog button listener that holds the main activity; its click method has an empty body.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class HelpOkClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	HelpOkClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		

		
		
	}

}
