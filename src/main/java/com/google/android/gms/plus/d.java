/*
 * Callback that receives a result together with a ParcelFileDescriptor.
 */
package com.google.android.gms.plus;

import android.os.ParcelFileDescriptor;

public abstract interface d
{
  public abstract void a(com.google.android.gms.common.a_2 result, ParcelFileDescriptor descriptor);
}
