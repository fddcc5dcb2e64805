package evderix.finevolumev2;

import android.content.DialogInterface;

final class FinishActivityClickListenerTwo implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	FinishActivityClickListenerTwo(MainVolumeActivity main)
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
