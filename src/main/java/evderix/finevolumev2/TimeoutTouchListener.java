/*
 * Touch listener that pauses the service's overlay-hiding countdown while a finger is down and
 * restarts it on release or cancel.
 */
package evderix.finevolumev2;

import android.view.MotionEvent;
import android.view.View;

final class TimeoutTouchListener implements View.OnTouchListener

{
	final VolumeService service;
	TimeoutTouchListener(VolumeService service)
	{
		this.service=service;
	}
	public final boolean onTouch(View v, MotionEvent event) {
		
		
		
		/*When the overlay is touched, the timer for hiding it is reset.
		 * 
		 */
		
		
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
		service.overlayHandler.removeCallbacks(service.hideOverlayRunnable);
		}
		if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			// The hide runs overlayTimeout milliseconds after the finger lifts, counted afresh for
			// each touch.
			service.overlayHandler.postDelayed(service.hideOverlayRunnable,service.overlayTimeout);
		}
		
		// Returning false lets the touched view still run its own handling of the event.
		return false;
	}

}
