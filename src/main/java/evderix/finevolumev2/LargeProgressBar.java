/*
 * Progress bar that draws the label HP in black, centered over the normal bar drawing.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LargeProgressBar extends ProgressBar {
	private String label = "HP";
	private Paint paint = new Paint();
	
	public LargeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
	}
	
	public LargeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.BLACK);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);
		int x = getWidth() / 2 - bounds.centerX();
		// Text bounds are measured from the baseline, so subtracting their center centers the
		// glyphs; for example, height 40 with bounds top -10 and bottom 0 gives baseline y = 25.
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(label, x, y, paint);
	}
}
