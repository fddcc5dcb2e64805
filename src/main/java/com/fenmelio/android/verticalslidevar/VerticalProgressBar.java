package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import evderix.finevolumev2.StyleableIds;

/**
 * The vertical counterpart of ProgressBar: progress grows upwards, and the progress drawable is drawn by its level.
 */
public class VerticalProgressBar extends View {

	// a drawable's full level, as Drawable.setLevel counts it
	private static final int MAX_LEVEL = 10000;

	int paddingLeft;
	int paddingTop;
	int paddingRight;
	int paddingBottom;
	int minWidth = 24;
	int maxWidth = 48;
	int minHeight = 24;
	int maxHeight = 48;
	ViewParent viewParent;
	DeferredProgressUpdate cachedUpdate;

	private int progress;
	private int max = 100;
	private Drawable progressDrawable;
	private long uiThreadId;

	public VerticalProgressBar(Context context) {
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		uiThreadId = Thread.currentThread().getId();
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.progressBarAttrs, defStyle, 0);
		maxWidth = a.getDimensionPixelSize(0, maxWidth);
		maxHeight = a.getDimensionPixelSize(1, maxHeight);
		Drawable d = a.getDrawable(5);
		if (d != null) {
			d.setCallback(this);
			progressDrawable = d;
		}
		minWidth = a.getDimensionPixelSize(6, minWidth);
		minHeight = a.getDimensionPixelSize(7, minHeight);
		setMax(a.getInt(2, max));
		setProgress(a.getInt(3, progress));
		a.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		viewParent = getParent();
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
	}

	/**
	 * The drawable being shown; there is no indeterminate one, so it is the progress drawable.
	 */
	Drawable getCurrentDrawable() {
		return progressDrawable;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == progressDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (progressDrawable != null && progressDrawable.isStateful()) {
			progressDrawable.setState(getDrawableState());
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		if (max != this.max) {
			this.max = max;
			postInvalidate();
			if (progress > max) {
				progress = max;
			}
			refreshProgress(progress, false);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		setProgress(progress, false);
	}

	/**
	 * Kept within 0..max; an unchanged value is ignored, so bars that set each other stop.
	 */
	synchronized void setProgress(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress != this.progress) {
			this.progress = progress;
			refreshProgress(progress, fromUser);
		}
	}

	/**
	 * Off the UI thread the update is posted, reusing the last DeferredProgressUpdate.
	 */
	private synchronized void refreshProgress(int progress, boolean fromUser) {
		if (uiThreadId == Thread.currentThread().getId()) {
			update(progress, max, fromUser);
		} else {
			DeferredProgressUpdate r = cachedUpdate;
			if (r != null) {
				cachedUpdate = null;
				r.update(progress, max, fromUser);
			} else {
				r = new DeferredProgressUpdate(this, progress, max, fromUser);
			}
			post(r);
		}
	}

	/**
	 * Sets the drawable's level (its progress layer's in a LayerDrawable) and moves the thumb.
	 */
	synchronized void update(int progress, int max, boolean fromUser) {
		float scale = max > 0 ? (float) progress / (float) max : 0;
		Drawable d = progressDrawable;
		if (d != null) {
			Drawable layer = null;
			if (d instanceof LayerDrawable) {
				layer = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
			}
			(layer != null ? layer : d).setLevel((int) (scale * MAX_LEVEL));
		} else {
			invalidate();
		}
		setThumbPosition(scale, fromUser);
	}

	/**
	 * Reached by every progress change; subclasses place their thumb and tell their listener.
	 */
	void setThumbPosition(float scale, boolean fromUser) {
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = progressDrawable;
		if (d != null) {
			canvas.save();
			canvas.translate(paddingLeft, paddingTop);
			d.draw(canvas);
			canvas.restore();
		}
	}

}
