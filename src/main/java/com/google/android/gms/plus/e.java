/*
 * Callback that receives a result together with an ap object.
 */
package com.google.android.gms.plus;

import com.google.android.gms.internal.ap;

public abstract interface e
{
  public abstract void a(com.google.android.gms.common.a_2 result, ap data);
}
