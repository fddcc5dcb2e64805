/*
 * Overlay touch listener that shows the dial as pressed while a finger is down and pauses the
 * service's overlay-hiding countdown until the touch ends.
 */
package evderix.finevolumev2;

import android.view.MotionEvent;
import android.view.View;

final class PressStateTouchListener implements View.OnTouchListener

{
	final VolumeService service;
	PressStateTouchListener(VolumeService service)
	{
		this.service=service;
	}
	public final boolean onTouch(View v, MotionEvent event) {

		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			
			// Removing the pending hide keeps the overlay from disappearing in the middle of a
			// touch.
			service.overlayHandler.removeCallbacks(service.hideOverlayRunnable);
			service.dialView.setPressed(true);
		}

	
		if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			
			// Release (or a cancelled touch) restarts the hide countdown and clears the pressed look.
			service.overlayHandler.postDelayed(service.hideOverlayRunnable,service.overlayTimeout);
			service.dialView.setPressed(false);
		}
		
		
		// Returning false lets the touched view still run its own handling of the event.
		return false;
	}

}
