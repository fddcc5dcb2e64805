package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' client interface, which com.google.android.gms.plus.b
 * implements. Play services can't be had here; no member is called through it.
 */
public abstract interface b
{
}
