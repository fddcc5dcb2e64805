package evderix.finevolumev2.dial;

import android.os.Bundle;

/**
 * The dial's state: a level from 0 to getMax() that whole steps of a turn move, and the angle
 * the face is drawn at. The view is ticked to redraw on every change; the DialListener hears of
 * turns, long presses and dragging.
 */
public final class DialModel
{
	private static final String LEVEL_KEY = "dialLevel";
	private static final int MAX = 100;
	private Tickable listener;
	private DialListener dialListener;
	private int level;
	// steps in one full turn; 37 is what the default dialsensitivity setting maps to
	private int stepCount = 37;
	// rotation within the current step, in degrees
	private float fraction;

	public DialModel()
	{
	}

	public final void setListener(final Tickable listener)
	{
		this.listener = listener;
	}

	public final void setDialListener(final DialListener dialListener)
	{
		this.dialListener = dialListener;
	}

	public final int getMax()
	{
		return MAX;
	}

	public final int getLevel()
	{
		return level;
	}

	/**
	 * Sets the level from code, kept within 0..max; listeners are not told.
	 */
	public final void setLevel(final int level)
	{
		this.level = Math.max(0, Math.min(MAX, level));
		fraction = 0;
		tick();
	}

	/**
	 * Steps in one full turn, 15 to 80; more steps make the dial more sensitive.
	 */
	public final void setSensitivity(final int sensitivity)
	{
		this.stepCount = sensitivity;
		tick();
	}

	public final int getStepCount()
	{
		return stepCount;
	}

	/**
	 * Whole steps turned by the user, positive clockwise. A count past half a turn is the angle
	 * wrapping round at the top of the ring, so it is taken the short way round.
	 */
	public final void rotateSteps(int steps)
	{
		if (Math.abs(steps) > stepCount / 2)
		{
			steps -= Math.signum(steps) * stepCount;
		}
		level = Math.max(0, Math.min(MAX, level + steps));
		fraction = 0;
		tick();
		if (dialListener != null)
		{
			dialListener.onStateChanged(this, steps, true);
		}
	}

	/**
	 * Turns the face by a part of a step in degrees; the level does not change.
	 */
	public final void rotateBy(float degrees)
	{
		// wrap the jump at the top of the ring back into -180..180
		degrees = (degrees + 540f) % 360f - 180f;
		fraction = (fraction + degrees) % (360f / stepCount);
		tick();
	}

	/**
	 * Degrees the face is drawn at: one step's angle per level, plus the part of a step turned.
	 */
	public final float getRotation()
	{
		return level * 360f / stepCount + fraction;
	}

	public final void longPress()
	{
		if (dialListener != null)
		{
			dialListener.refresh();
		}
	}

	public final void setDragging(final boolean dragging)
	{
		if (dialListener != null)
		{
			dialListener.setLocked(dragging);
		}
	}

	public final void saveState(final Bundle bundle)
	{
		bundle.putInt(LEVEL_KEY, level);
	}

	public final void restoreState(final Bundle bundle)
	{
		setLevel(bundle.getInt(LEVEL_KEY, level));
	}

	private void tick()
	{
		if (listener != null)
		{
			listener.tick();
		}
	}
}
