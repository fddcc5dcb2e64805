/*
 * Dialog button listener that asks the main activity to show its managed dialog with id 4 through
 * showDialog.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ShowDialogClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	ShowDialogClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		activity.showDialog(4);
		

		
		
	}

}
