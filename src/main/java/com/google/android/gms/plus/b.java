/*
 * Holds one az built from the constructor arguments and forwards every public call to it,
 * returning az's boolean where one is given.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.internal.az;

public final class b
  implements com.google.android.gms.common.b
{
  final az a;

  /**
   * Package-private; instances come from c.b(), which has already filled in the account and
   * scopes.
   */
  b(Context context, String callingPackageName, String packageName, String accountName, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d listener, String[] visibleActions, String[] requiredFeatures, String[] scopes)
  {
    this.a = new az(context, callingPackageName, packageName, accountName, callbacks, listener, visibleActions, requiredFeatures, scopes);
  }

  /**
   * Method names do not match across the two classes: a() calls az's c(), c() calls e(), and b()
   * returns d().
   */
  public final void a()
  {
    this.a.c();
  }

  public final void c()
  {
    this.a.e();
  }

  public final boolean b()
  {
    return this.a.d();
  }

  public final void a(d callback, Uri uri, int option)
  {
    this.a.a(callback, uri, option);
  }

  public final void a(e callback, String text)
  {
    this.a.a(callback, text);
  }

  /**
   * The overloads are told apart by callback type; the b forms return az's result, the a and c
   * forms return nothing.
   */
  public final boolean b(com.google.android.gms.common.c callbacks)
  {
    return this.a.b(callbacks);
  }

  public final boolean b(com.google.android.gms.common.d listener)
  {
    return this.a.b(listener);
  }

  public final void c(com.google.android.gms.common.c callbacks)
  {
    this.a.c(callbacks);
  }

  public final void c(com.google.android.gms.common.d listener)
  {
    this.a.c(listener);
  }

  public final void a(com.google.android.gms.common.c callbacks)
  {
    this.a.a(callbacks);
  }

  public final void a(com.google.android.gms.common.d listener)
  {
    this.a.a(listener);
  }
}
