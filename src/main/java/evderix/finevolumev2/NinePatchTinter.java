/*
 * Builds a tinted NinePatchDrawable from two drawable resources: the base resource supplies only
 * the nine-patch chunk, while the image resource is drawn through a colour-matrix filter into a
 * new bitmap of the same size and config. The tint comes from
 * ColorPickerPreference.toArgbString(prefKey) as a hex string, with a fixed default used when it
 * returns null. The filtered bitmap is then wrapped with the base's chunk, so the base's stretch
 * layout applies to the tinted pixels.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import custompreferences.colorpicker.ColorPickerPreference;

public final class NinePatchTinter{
	static Drawable createTintedNinePatch(int prefKey,int base,int image, Context context)
	{
		Resources resources = context.getResources();
		// create the NinePatch object from a PNG resource
		
		Bitmap b=BitmapFactory.decodeResource(resources, base);
		 Bitmap overlay = BitmapFactory.decodeResource(resources, image);
		 // The chunk holds the base resource's stretch and padding data; it is read from a
		 // separate bitmap from the one that gets drawn.
		 byte[] chunk = b.getNinePatchChunk();

		    Paint paint = new Paint();
		    paint.setAntiAlias(true);
		    paint.setFilterBitmap(true);

		    String color = ColorPickerPreference.toArgbString(prefKey);
		    ColorMatrix matrix = new ColorMatrix();
		    int alpha = 255;
		    int red = -1;
		    int green = -1;
		    int blue = -1;
		    if(color==null)
		    	color="#ff757575";
		    if(color.startsWith("#"))
		    color=color.replace("#", "");

		    // Only an eight-digit AARRGGBB string is parsed; any other length leaves red, green
		    // and blue at -1, and a non-hex digit makes parseInt throw NumberFormatException.
		    if (color.length()==8) {
		         alpha = Integer.parseInt(color.substring(0,2),16 );
		         red = Integer.parseInt(color.substring(2,4), 16 );
		         green = Integer.parseInt(color.substring(4,6), 16 );
		         blue = Integer.parseInt(color.substring(6,8), 16 );
		    }

		    // shifts each channel by the picked color's component
		    final float[] matrixFloats = new float[] {
		            1, 0,  0,  0, red - 254,
		            0, 1,  0,  0, green - 254,
		            0, 0,  1,  0, blue - 254,
		            0, 0,  0,  1, 0,
		    };

		    // Each colour channel is offset by its component minus 254, for example red 0x80 = 128
		    // gives an offset of -126, so a source red of 255 becomes 129; with the -1 defaults
		    // the offset is -255, which drives each colour channel to 0, and the alpha row leaves
		    // alpha unchanged.
		    matrix.set(matrixFloats);

		    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		  Bitmap bmp = null;
		 int mWidth=-1;
		 int mHeight=-1;
		 Bitmap.Config conf=null;
		    try {
		         // The target bitmap copies the overlay's width, height and config so the chunk's
		         // coordinates still match it.
		         bmp = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),overlay.getConfig());
		    conf = overlay.getConfig();
		        mWidth          = overlay.getWidth();
		        mHeight         = overlay.getHeight();
		    }
		 catch (NullPointerException e)
		 {
		 Log.e("NinePatchTinter","bitmap width is: "+mWidth+" height is: "+mHeight+" config"+conf.toString());
		 if(conf==null)
			 bmp = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),overlay.getConfig());
		 }
		    Canvas canvas = new Canvas(bmp);
		    // Drawing at the origin through the filtered paint writes the tinted pixels into bmp.
		    canvas.drawBitmap(overlay, 0, 0, paint);

		   
		    // An all-zero padding rectangle is passed, so no padding is added around the content.
		    NinePatchDrawable patch = new NinePatchDrawable(resources, bmp, chunk, new   Rect(0,0,0,0), null);
		


		return patch;
	
	}
}
