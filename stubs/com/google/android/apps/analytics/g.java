package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' tracker, as MainVolumeActivity uses it: a() gives the tracker,
 * a(account, context) starts a session, a(page) tracks a page view, b() dispatches and d() stops.
 * Analytics can't be had here: it records and sends nothing.
 */
public final class g
{
  private static final g tracker = new g();

  private g()
  {
  }

  public static g a()
  {
    return tracker;
  }

  public final void a(String account, Context context)
  {
  }

  public final void a(String page)
  {
  }

  public final void b()
  {
  }

  public final void d()
  {
  }
}
