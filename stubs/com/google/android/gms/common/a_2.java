package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result type, which the +1 callbacks
 * (com.google.android.gms.plus.d and e) take. Play services can't be had here; nothing reads it.
 */
public final class a_2
{
}
