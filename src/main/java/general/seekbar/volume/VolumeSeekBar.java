/*
 * Draws a seek bar with an extra vertical yellow marker line placed at a percentage of its width.
 * setMarkerPosition stores that percentage and invalidates the view, so the next onDraw paints the
 * normal bar first and the marker over it. A position of zero or less draws no marker.
 */
package general.seekbar.volume;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VolumeSeekBar extends SeekBar 
{
	Paint markerPaint;
	int markerPosition;
	int padding = 0;
	
	public VolumeSeekBar(final Context context, final AttributeSet t) 
	{
		// The platform seekBarStyle attribute is looked up by name and passed as the default
		// style.
		super(context, t, context.getResources().getIdentifier("android:attr/seekBarStyle", null, null));
		initPaint();
		String marginTopInfo = "attrs: " + t.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginTop");
		String progressDrawableInfo = "attrs: " + t.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progressDrawable", -1);
	}
	
	public VolumeSeekBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}

	@Override 
	protected synchronized void onDraw(final Canvas canvas) 
	{
		super.onDraw(canvas);
		
		android.graphics.Rect clipBounds = canvas.getClipBounds();
		
		if(markerPosition > 0)
		{
			// Saving here lets restore undo the translation, so later drawing on this canvas is
			// unaffected.
			canvas.save();
			
			this.computeHorizontalScrollOffset();
			this.computeHorizontalScrollExtent();

			getProgress();
			android.graphics.Rect bounds = getProgressDrawable().getBounds();
			
			// marker position is a percentage of the visible width
			int x = clipBounds.right * markerPosition / 100;
			
	        // For a clip right edge of 400 and a marker of 25, x is 100.
	        canvas.translate(x, 0.0F);
	        // The line spans the full height of the progress drawable's bounds.
	        canvas.drawLine(0, bounds.top, 0, bounds.top + bounds.height(), markerPaint);
	        
	        canvas.restore();
		}
	}
	
	private void initPaint()
	{
		markerPaint = new Paint();
		markerPaint.setDither(true);
		markerPaint.setColor(Color.YELLOW);
		markerPaint.setStyle(android.graphics.Paint.Style.STROKE);
		markerPaint.setStrokeWidth(5.0f);
	}
	
	@Override
    protected synchronized void onMeasure(final int widthMessureSpec, final int heightMessureSpec) 
    {
        super.onMeasure(widthMessureSpec, heightMessureSpec);              
    }
	
	public final void setMarkerPosition(final int newPosition) 
	{
		markerPosition = newPosition;
		invalidate();
	}
}
