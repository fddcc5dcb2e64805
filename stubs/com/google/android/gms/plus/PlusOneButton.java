package com.google.android.gms.plus;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for Google Play services' +1 button: a plain placeholder button that shows "+1".
 * Play services can't be had here, so it sends nothing.
 */
public final class PlusOneButton extends Button
{
  public PlusOneButton(Context context)
  {
    super(context);
    setText("+1");
  }

  /** Takes the client, the page to +1 and the annotation; the placeholder keeps showing "+1". */
  public final void a(b client, String url, int annotation)
  {
  }
}
