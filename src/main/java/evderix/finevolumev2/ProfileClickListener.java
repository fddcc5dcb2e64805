package evderix.finevolumev2;

import android.view.View;

/**
 * 
 *This is responsible for setting the profiles.
 *
 */
final class ProfileClickListener implements View.OnClickListener {

	final VolumeService service;
	ProfileClickListener(VolumeService service)
	{
		this.service=service;
	} 
	
	
	public final void onClick(View v) {
		// Refreshes the cached application state before switching profiles.
		service.globalState=(GlobalState)service.getApplicationContext();
		
		// Only views whose tag contains "profile" act; a null tag would throw here.
		if(v.getTag().toString().contains("profile"))
		{
			Character ch1=v.getTag().toString().charAt(v.getTag().toString().length()-1);
			
			// the tag ends with the 1-based profile number
			int property=Integer.valueOf(ch1.toString())-1;	
		
			
			// Only a single trailing digit is read, so tags address profiles 1 to 9; a non-digit
			// ending throws NumberFormatException.
			service.profileSwitcher.applyProfile(property,true);
		}

		}
		
	

}
