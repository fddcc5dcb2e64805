/*
 * Dialog button listener that closes the main activity by calling finish on it, whichever button
 * or dialog sent the click.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ErrorCancelClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	ErrorCancelClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
			/*Finishes the activity.
			 * 
			 */
		
		
		activity.finish();
		
		
		
	}

}
