/*
 * Bridges a GestureDetector to the dial view: every down event is claimed by returning true, and a
 * long press is handed to the view's model through longPress.
 */
package evderix.finevolumev2.dial;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DialGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final DialViewOriginal dialView;

	public DialGestureListener(final DialViewOriginal dialView)
	{
		super();
		this.dialView = dialView;
	}

	@Override
	public final boolean onDown(final MotionEvent e)
	{
		return true;
	}

	@Override
	public final void onLongPress(final MotionEvent e)
	{

		dialView.model.longPress();
	}
}
