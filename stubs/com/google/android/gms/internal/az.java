package com.google.android.gms.internal;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Google Play services +1 client that com.google.android.gms.plus.b wraps.
 * Play services can't be had here: it never connects, contacts nothing and calls no callback.
 */
public final class az
{
  public az(Context context, String callingPackageName, String packageName, String accountName, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d listener, String[] visibleActions, String[] requiredFeatures, String[] scopes)
  {
  }

  /** Connect: does nothing. */
  public final void c()
  {
  }

  /** Disconnect: does nothing. */
  public final void e()
  {
  }

  /** Is connected: never. */
  public final boolean d()
  {
    return false;
  }

  public final void a(com.google.android.gms.plus.d callback, Uri uri, int option)
  {
  }

  public final void a(com.google.android.gms.plus.e callback, String text)
  {
  }

  public final boolean b(com.google.android.gms.common.c callbacks)
  {
    return false;
  }

  public final boolean b(com.google.android.gms.common.d listener)
  {
    return false;
  }

  public final void c(com.google.android.gms.common.c callbacks)
  {
  }

  public final void c(com.google.android.gms.common.d listener)
  {
  }

  public final void a(com.google.android.gms.common.c callbacks)
  {
  }

  public final void a(com.google.android.gms.common.d listener)
  {
  }
}
