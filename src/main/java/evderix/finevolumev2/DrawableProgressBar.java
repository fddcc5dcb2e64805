/*
 * Draws a standard progress bar with a yellow vertical marker line over it. The marker position
 * comes from the package-visible progress field, not from the bar's own progress value. Callers
 * must set that field and trigger a redraw for the line to move; at zero or below, no line is
 * drawn.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DrawableProgressBar extends ProgressBar {
	Paint paint;

    public DrawableProgressBar(Context context, AttributeSet attrs) {
    	// Looks up the platform progress bar style attribute by name and passes it as the default
    	// style.
    	super(context, attrs, context.getResources().getIdentifier("android:attr/progressBarStyle", null, null));
        initPaint();
        
        String progressAttributeName = "layout_marginTop";
        String progressAttribute = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", progressAttributeName);
        String attrsMessage = "attrs: " + progressAttribute;
    }
    
    public DrawableProgressBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initPaint();
    }
    
    int progress;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	Rect r = canvas.getClipBounds();
    	if(progress > 0) {
    		canvas.save();
    		// Moves the origin to progress percent of the clip width, multiplying before dividing;
    		// for example, right 200 and progress 25 give x = 50. Saving and restoring keeps the
    		// shift out of later drawing.
    		canvas.translate(r.right * progress / 100, 0);
    		canvas.drawLine(0, 0, 0, canvas.getHeight(), paint);
    		canvas.restore();
    	}
    }
    
    private void initPaint() {
    	paint = new Paint();
    	paint.setDither(true);
    	paint.setColor(Color.YELLOW);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(5);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
