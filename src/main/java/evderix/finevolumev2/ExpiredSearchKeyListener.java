/*
 * Dialog key listener that consumes the search key so the dialog does not react to it, and lets
 * every other key pass through.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExpiredSearchKeyListener implements DialogInterface.OnKeyListener

{
	final MainVolumeActivity activity;
	ExpiredSearchKeyListener(MainVolumeActivity main)

	{
		this.activity=main;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			
			// A repeat count of 0 marks the first key-down event; held-key repeats fall through
			// and return false.
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
			{
				
				  return true;
				  
			}
			else return false;

			
			
		
		
		
	}
}
