/*
 * Scales a bitmap by separate width and height factors and returns the same bitmap when both
 * factors are exactly 1.
 */
package evderix.finevolumev2;

import android.graphics.Bitmap;

public final class BitmapScaler
{
  public static Bitmap scale(Bitmap bitmap, double widthFactor, double heightFactor)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if ((widthFactor != 1.0D) || (heightFactor != 1.0D))
    {
      // Sizes are truncated toward zero, so a 101x40 bitmap with factors 0.5 and 1.5 becomes
      // 50x60; filtering is on.
      return Bitmap.createScaledBitmap(bitmap, (int)(width * widthFactor), (int)(height * heightFactor), true);
    }
    else
    {
      return bitmap;
    }
  }
}
