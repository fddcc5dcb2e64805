package com.google.android.gms.plus;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check, which FacebooklikeusActivity compares
 * with 0. It reports available (0), so that the app's own +1 row is built around the stand-in
 * client and button.
 */
public final class a_2
{
  public static int a(Context context)
  {
    return 0;
  }
}
