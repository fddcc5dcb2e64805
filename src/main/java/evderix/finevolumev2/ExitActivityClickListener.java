/*
 * Dialog button listener that first calls MainVolumeActivity.cancelNotification on the main
 * activity and then finishes that activity.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ExitActivityClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	ExitActivityClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
			/*Finishes the activity.
			 * 
			 */
		MainVolumeActivity.cancelNotification(activity);
		
		activity.finish();
		
		
		
	}

}
