/*
 * View click listener that launches MainVolumeActivity from the volume service.
 */
package evderix.finevolumev2;

import android.content.Intent;
import android.view.View;

final class OpenMainClickListener implements View.OnClickListener

{
	final VolumeService service;
	OpenMainClickListener(VolumeService service)
	{
		this.service=service;
	}
	public final void onClick(View v) {
		
		/*Starts the main activity.
		 * 
		 */
		
		
		Intent intent = new Intent(service.getBaseContext(),MainVolumeActivity.class);
		// The new-task flag is required because the activity is started from the application
		// context, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.getApplication().startActivity(intent);
		

		
		
	}

}
