package evderix.finevolumev2;

import android.view.MotionEvent;
import android.view.View;

final class HideTimerTouchListener implements View.OnTouchListener

{
	final VolumeService service;
	HideTimerTouchListener(VolumeService service)
	{
		this.service=service;
	}
	public final boolean onTouch(View v, MotionEvent event) {
		
		
		
		/*When the overlay is touched, the timer for hiding it is reset.
		 * 
		 */
		
		
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
		// Holding a finger on the overlay cancels the pending hide, so it cannot vanish mid-touch.
		service.overlayHandler.removeCallbacks(service.hideOverlayRunnable);
		}
		else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			// Lifting the finger restarts the full timeout from zero.
			service.overlayHandler.removeCallbacks(service.hideOverlayRunnable);
			service.overlayHandler.postDelayed(service.hideOverlayRunnable,service.overlayTimeout);
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// Each move removes the hide, so the overlay stays while dragging or holding still.
			service.overlayHandler.removeCallbacks(service.hideOverlayRunnable);
		}
		
		
		// Returning false leaves the event for the view's own handling.
		return false;
	}

}
