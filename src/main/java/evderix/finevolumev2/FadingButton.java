/*
 * A Button that draws its own centred text and a rounded highlight outline, fading the outline in
 * over the first 350 ms of a press. onTouchEvent records when a press starts, and onDraw then
 * redraws every 10 ms with rising alpha until 350 ms have passed, after which the outline is drawn
 * at full strength while the button is pressed or long-pressed. The long-press flag is set by
 * onLongClick, which is only registered when long presses are enabled, and is cleared on the next
 * ACTION_DOWN.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class FadingButton extends Button implements
		android.view.View.OnClickListener,
		android.view.View.OnLongClickListener {
	int highlightColor;
	Paint strokePaint;
	float textX;
	float textY;
	/**
	 * Time in milliseconds when the current press began, or -1 when no fade is running.
	 */
	long pressStartTime;
	boolean longPressed;
	boolean longPressEnabled;

	public FadingButton(Context context, boolean longPressed) {
		super(context);
		// The constructor flag only decides whether long clicks are listened for; longPressed
		// itself starts false.
		this.longPressEnabled=longPressed;
		
		final Resources resources = getResources();
		this.highlightColor = resources.getColor(R.color.magic_flame);
		this.strokePaint = new Paint();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(2);
		this.getPaint().setColor(
				resources.getColor(R.color.button_text));
		this.pressStartTime=-1;
		this.setOnClickListener(this);
		if(longPressed){
		this.setOnLongClickListener(this);}
		
		this.longPressed=false;

	}
	private void updateTextPosition() {
		final Paint paint = getPaint();
		final float measuredTextWidth = paint.measureText(getText()
				.toString());
		// Centres the text horizontally, for example width 200 and text width 80 gives textX 60.
		this.textX = (getWidth() - measuredTextWidth) / 2;

		// Approximate vertical centering of the text.
		this.textY = (getHeight() - paint.ascent() - paint.descent()) / 2;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes the text position because the centring depends on the new width and height.
		updateTextPosition();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		updateTextPosition();
	}
	// Draws the highlight ring, fading it in over 350 ms.
	private void drawFadeRing(int fadetime, Canvas canvas) {
		// Maps elapsed time to alpha linearly: 0 ms gives 0, 175 ms gives 255 - (175*255/350) =
		// 255 - 127 = 128, and 350 ms gives 255.
		final int alpha = 255 - ((350 - fadetime)
				* 255 / 350);
		// Shifts alpha into the top byte and combines it with highlightColor by bitwise OR.
		final int color = ((alpha << 24) | (this.highlightColor));
		
		this.strokePaint.setColor(color);
		
		canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), 5f,
				5f, this.strokePaint);
	}

	@Override
	public void onDraw(Canvas canvas) {
	// Without long-press support, a pressed button also gets the outline drawn with the paint's
	// alpha forced to 255.
	if(!longPressEnabled)
	{
		if(this.isPressed())
		{this.strokePaint.setAlpha(255);
			canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), 5f,
					5f,  this.strokePaint);
			}
	}
		if (this.pressStartTime != -1) {
			final int holdTime = (int) (System.currentTimeMillis() - this.pressStartTime);
			// Once 350 ms have passed the fade ends: the start time is cleared and one more redraw
			// lets the else branch draw the full outline.
			if (holdTime >= 350) {
				this.pressStartTime = -1;
				this.postInvalidateDelayed(10L);
			} else {
				this.drawFadeRing(holdTime, canvas);
				// Schedules the next frame 10 ms later, so the fade keeps animating without
				// further touch events.
				this.postInvalidateDelayed(10L);
			}
		} else {
			if(this.isPressed()||longPressed)
			{
			this.drawFadeRing(350, canvas);
			 	
			}
		}

		final CharSequence text = getText();
		canvas.drawText(text, 0, text.length(), this.textX, this.textY,
				this.getPaint());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Calling super first keeps Button's own pressed state and click and long-click detection
		// working.
		super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			if(this.longPressed)
			{
			longPressed=false;
			}
		// Starts the fade clock for this press; any earlier long-press state was cleared just
		// above.
		this.pressStartTime = System.currentTimeMillis();
					
			this.invalidate();
			break;}
		case MotionEvent.ACTION_UP:
		
			// After a long press the pressed look is kept so the outline stays visible.
			if(!this.longPressed)
			{this.setPressed(false);
			}
			this.pressStartTime = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			
			
			break;
		default:
			// Other actions, such as moves, are consumed without a redraw.
			return true;
		}
		this.invalidate();
		// Every touch event is reported as consumed.
		return true;
	}
	public boolean onLongClick(View v) {
		
		longPressed=true;
		
		// Posts a LongPressRunnable to this button one second later; returning false does not
		// report the long click as handled.
		this.postDelayed(new LongPressRunnable(this), 1000L);
		return false;
	}
}
