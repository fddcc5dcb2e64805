/*
 * On any button click in its dialog, starts a new ShutdownTask bound to the main activity,
 * executed with a null parameter array.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class CalibrationGoClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	CalibrationGoClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
		new ShutdownTask(activity).execute((Object[]) null);
	}

}
