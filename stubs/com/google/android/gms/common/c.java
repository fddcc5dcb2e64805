package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection callbacks, which FacebooklikeusActivity
 * implements. Play services can't be had here, so the stand-in client never calls it.
 */
public abstract interface c
{
  public abstract void a();
}
