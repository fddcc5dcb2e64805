/*
 * Holds an ARGB_8888 bitmap that callers draw into through getCanvas and then copy onto a screen
 * canvas with drawTo. resize recycles and replaces the bitmap, so canvases obtained before the
 * call must not be drawn on afterwards.
 */
package evderix.finevolumev2.dial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class OffscreenBuffer
{
	private Bitmap bitmap;
	private Paint paint;

	public OffscreenBuffer()
	{
		this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		this.paint = null;
	}

	public final void resize(final int aWidth, final int aHeight)
	{
		if (this.bitmap != null)
		{
			this.bitmap.recycle();
		}

		int width = aWidth;
		int height = aHeight;
		// Bitmap.createBitmap rejects a zero dimension, so 0 is raised to 1.
		if (width == 0)
		{
			width = 1;
		}

		if (height == 0)
		{
			height = 1;
		}

		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public final Canvas getCanvas()
	{
		return new Canvas(this.bitmap);
	}

	public final void drawTo(final Canvas _canvas)
	{
		_canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, (Paint) null);
	}
}
