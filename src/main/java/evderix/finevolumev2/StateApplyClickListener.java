/*
 * Dialog button listener that casts the activity's application context to GlobalState and calls
 * checkUnlock; the cast requires GlobalState to be the application class.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class StateApplyClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	StateApplyClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
	
		((GlobalState)activity.getApplicationContext()).checkUnlock();
		
		

		
		
	}

}
