package evderix.finevolumev2;

import android.graphics.Bitmap;

public final class BitmapScaler
{
  /**
   * Scales by separate width and height factors; with both at 1.0 the same bitmap is returned.
   */
  public static Bitmap scale(Bitmap paramBitmap, double paramDouble1, double paramDouble2)
  {
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    Bitmap localBitmap2;
    if ((paramDouble1 != 1.0D) || (paramDouble2 != 1.0D))
    {
      // Sizes truncate, for example 100 px at 0.75 gives 75 and 101 px at 0.5 gives 50.
      Bitmap localBitmap1 = Bitmap.createScaledBitmap(paramBitmap, (int)(i * paramDouble1), (int)(j * paramDouble2), true);
      localBitmap2 = localBitmap1;
    }
    else
    {
      localBitmap2 = paramBitmap;
    }
    return localBitmap2;
  }
}
