/*
 * Vertical seek bar that reports each thumb move to at most one listener, passing the current
 * progress and whether the move came from the user. Constructors without a style use the platform
 * seekBarStyle, so thumb attributes are always read.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SeekBar that is vertically oriented.
 *
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {
    
    private OnProgressChangeListener listener;
    
    public VerticalSeekBar(Context context) {
        this(context, null);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    final void setThumbPosition(float scale, boolean fromUser) {
        super.setThumbPosition(scale, fromUser);
        
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }
    
    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public final void setOnProgressChangeListener(OnProgressChangeListener l) {
        listener = l;
    }
    
    @Override
    final void onStartTrackingTouch() {
        if (listener != null) {
            OnProgressChangeListener current = listener;
        }
    }
    
    @Override
    final void onStopTrackingTouch() {
        if (listener != null) {
            OnProgressChangeListener current = listener;
        }
    }

}
