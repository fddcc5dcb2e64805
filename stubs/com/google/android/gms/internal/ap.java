package com.google.android.gms.internal;

/**
 * Stand-in for the Google Play services data type that the +1 callback
 * com.google.android.gms.plus.e receives. Play services can't be had here; nothing reads it.
 */
public final class ap
{
}
