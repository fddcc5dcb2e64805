/*
 * Adds a draggable thumb plus touch and D-pad input to the vertical progress bar, where the bottom
 * of the track is progress 0 and the top is max. Only the three-argument constructor reads the
 * thumb, its offset and the disabled alpha from styled attributes; the other two leave the thumb
 * null and both values at 0. onSizeChanged and setThumbPosition place the thumb through
 * positionThumb, and onDraw paints it shifted by padding and thumbOffset. updateFromTouch turns a
 * touch's y into progress, and onKeyDown steps progress by keyIncrement, which setMax keeps in
 * step with max.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import evderix.finevolumev2.StyleableIds;

/**
 * A SeekBarがこのクラスを継承する（縦版）
 *
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {
	
	/**
	 * Pixels the thumb may reach past each end of the track: half the thumb's intrinsic height
	 * unless attribute index 1 overrides it.
	 */
	private int thumbOffset;
	private Drawable thumb;
	private int keyIncrement = 1;
	/**
	 * Fraction from 0 to 1, scaled by 255 for the progress drawable's alpha while disabled; the
	 * default 0.5 gives 127.
	 */
	private float disabledAlpha;
	/**
	 * Added to the computed progress only when a touch lands inside the padded track, not when it
	 * is clamped to either end.
	 */
	float touchOffset;
	/**
	 * When false, onTouchEvent returns false and no progress changes come from touch.
	 */
	boolean touchEnabled = true;
	
	public AbsVerticalSeekBar(Context context) {
		super(context);
	}

	public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsVerticalSeekBar(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Index 0 of seekBarAttrs is read as the thumb drawable and index 1 as its offset.
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.seekBarAttrs, defStyle, 0);

		Drawable thumb = a.getDrawable(0);

        if (thumb != null) {
            // The callback lets the thumb ask this view to redraw, and verifyDrawable accepts it
            // as one of this view's drawables.
            thumb.setCallback(this);
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }

        this.thumb = thumb;
		
        invalidate();
		
		// The half-height value computed above is only the default; an explicit dimension replaces
		// it.
		thumbOffset = a.getDimensionPixelOffset(1, thumbOffset);
        
		invalidate();

		a.recycle();
		
		TypedArray b = context.obtainStyledAttributes(attrs,
				StyleableIds.themeAttrs, 0, 0);
		
		// Index 0 of themeAttrs gives the disabled alpha; with no value it falls back to 0.5.
		disabledAlpha = b.getFloat(0, 0.5f);
		
		b.recycle();
		
	}

	@Override
	public final synchronized void setMax(int max) {
        super.setMax(max);
        // Keep the key increment at about a twentieth of the range
        if (keyIncrement == 0 || getMax() / keyIncrement > 20) {
            // The zero check also guards the division. Example: max 100, keyIncrement 1 gives 100
            // > 20, so the step becomes round(5.0) = 5; with max 10 the ratio is 10, and the step
            // stays 1.
            int temp = Math.max(1, Math.round((float) getMax() / 20));
            keyIncrement = (temp < 0) ? -temp : temp;
        }
	}
	
    @Override
    protected boolean verifyDrawable(Drawable who) {
    	return who == thumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        // The progress drawable is fully opaque while enabled and faded by disabledAlpha
        // otherwise.
        if (progressDrawable != null && isEnabled()) {
            progressDrawable.setAlpha(255);
        } else if (progressDrawable != null) {
            progressDrawable.setAlpha((int) (disabledAlpha * 255));
        }

        Drawable thumb = this.thumb;
        if (thumb != null && thumb.isStateful()) {
        	// Passing the view's state lets a stateful thumb show pressed or focused variants.
        	int[] state = getDrawableState();
            thumb.setState(state);
        }
    }
	
	@Override
    void setThumbPosition(float scale, boolean fromUser) {
    	Drawable thumb = this.thumb;

        if (thumb != null) {
        	// Integer.MIN_VALUE tells positionThumb to keep the thumb's current left and right
        	// edges and only move it vertically.
        	positionThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Drawable d = getCurrentDrawable();

		final Drawable thumb = this.thumb;
		// The max width does not incorporate padding, whereas the width
		// parameter does.
		final int trackWidth = Math.min(maxWidth, w - paddingRight - paddingLeft);

        final int thumbWidth;
        if (thumb == null) {
            thumbWidth = 0;
        } else {
            thumbWidth = thumb.getIntrinsicWidth();
        }

    	float scale;
    	int range = getMax();
        // A max of 0 would divide by zero, so the thumb sits at the bottom instead.
        if (range > 0) {
            scale = (float) getProgress() / (float) range;
        } else {
            scale = 0.0f;
        }
                            
        final int trackHeight = h - paddingTop - paddingBottom;
        
        // Example: track 20 wide and thumb 30 wide give widthDiff 5, so the thumb starts at -5 and
        // the track drawable is inset 5 on each side. With track 40 and thumb 20, widthDiff is 10,
        // which centres the thumb.
        if (thumbWidth > trackWidth) {
            int widthDiff = (thumbWidth - trackWidth) / 2;
            int leftBound = widthDiff * -1;
            
            if (thumb != null) {
            	positionThumb(h, thumb, scale, leftBound);
            }
            	
            if (d != null) {
            	d.setBounds(widthDiff, 0, w - paddingRight - paddingLeft - widthDiff, trackHeight);
            }
        } else {
        	if (d != null) {
        		d.setBounds(0, 0, w - paddingRight - paddingLeft, trackHeight);
        	}
        	
        	int widthDiff = (trackWidth - thumbWidth) / 2;
            
        	if (thumb != null) {
            	positionThumb(h, thumb, scale, widthDiff);
            }
        }
    }
	
	private void positionThumb(int h, final Drawable thumb, float scale, int leftBound) {
		final int trackHeight = h - paddingTop - paddingBottom;
		
        
        int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        
        // Vertical travel of the thumb's top edge. Example: track 200, thumb 20, thumbOffset 10
        // give 200, so scale 1 puts the top at 0 and scale 0 at 200; after onDraw lifts it by 10,
        // the centre lands on each end of the track.
        int available = trackHeight - thumbHeight + 2 * thumbOffset;

		// Subtracting from 1 makes progress grow upward, because y grows downward.
		int topBound = (int) (available * (1 - scale));
		
		int rightBound;
        if (leftBound == Integer.MIN_VALUE) {
            Rect bounds = thumb.getBounds();
            leftBound = bounds.left;
            rightBound = bounds.right;
        } else {
            rightBound = leftBound + thumbWidth;
        }
        
        final int bottomBound = topBound + thumbHeight;
        thumb.setBounds(leftBound, topBound, rightBound, bottomBound);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable thumb = this.thumb;
		if (thumb != null) {
			// Translate the padding. For the x, we need to allow the thumb to
			// draw in its extra space
			canvas.save();
			// Lifting by thumbOffset matches the extra 2 * thumbOffset added to available in
			// positionThumb.
			canvas.translate(paddingLeft, paddingTop - thumbOffset);
			thumb.draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getCurrentDrawable();
        final Drawable thumb = this.thumb;

        int dw = 0;
        int dh = 0;
        if (d != null) {
            // Width is clamped between minWidth and maxWidth, then widened to fit the thumb; with
            // no current drawable, only padding is measured.
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dw = Math.max(thumb == null ? 0 : thumb.getIntrinsicWidth(), dw);
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh,
				heightMeasureSpec));
    }

	/**
	 * Handle touch input
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false here declines the whole gesture, so later events of it are not delivered
		// to this view.
		if (!touchEnabled || !isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			onStartTrackingTouch();
			updateFromTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			updateFromTouch(event);
			// Stops a scrolling parent from taking over a drag once it has begun.
			if (viewParent != null) {
				viewParent.requestDisallowInterceptTouchEvent(true);
			}
			return true;			
		case MotionEvent.ACTION_UP:
			updateFromTouch(event);
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			// UP and CANCEL both end tracking and then fall through to return true.
			break;
		case MotionEvent.ACTION_CANCEL:
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}
	
	private void updateFromTouch(MotionEvent event) {
		final int height = getHeight();
		final int available = height - paddingTop - paddingBottom;
		float scale;
		float progress = 0;
		// distance of the touch from the bottom edge
		int y = height - (int) event.getY();
		
		if (y < paddingBottom) {
			scale = 0.0f;
		} else if (y > height - paddingTop) {
			scale = 1.0f;
		} else {
			scale = (y - paddingBottom) / (float)available;
			progress = touchOffset;
		}
		// The cast truncates toward zero, so 74.9 becomes 74.
		setProgress((int)(progress + scale * getMax()), true);
	}
	
	void onStartTrackingTouch() {}
    
	void onStopTrackingTouch() {}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At max for up, or at 0 for down, the key is not consumed here and goes to the
                // parent's handling.
                if (getProgress() < getMax()) {
                    setProgress(getProgress() + keyIncrement, true);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (getProgress() > 0) {
                    setProgress(getProgress() - keyIncrement, true);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
