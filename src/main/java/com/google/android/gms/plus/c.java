/*
 * Builder for b that defaults both package names to the context's own, starts with one scope
 * string, and supplies a fixed account string if none is set.
 */
package com.google.android.gms.plus;

import android.content.Context;

import java.util.ArrayList;

public final class c
{
  private Context a;
  private com.google.android.gms.common.c c;
  private com.google.android.gms.common.d d;
  private String[] g;
  private String[] f;
  private String b;
  private String i;
  private String h;
  private ArrayList e;

  public c(Context context, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d listener)
  {
    this.a = context;
    this.c = callbacks;
    this.d = listener;
    this.e = new ArrayList();
    this.i = this.a.getPackageName();
    this.h = this.a.getPackageName();
    this.e.add("https://www.googleapis.com/auth/plus.login");
  }

  /**
   * Empties the scope list, including the initial entry, and returns this for chaining.
   */
  public final c a()
  {
    this.e.clear();
    return this;
  }

  public final b b()
  {
    if (this.b == null)
      this.b = "<<default account>>";
    // f goes in as visibleActions and g as requiredFeatures; the scope list is copied into a new
    // array.
    return new b(this.a, this.i, this.h, this.b, this.c, this.d, this.f, this.g, (String[])this.e.toArray(new String[this.e.size()]));
  }
}
