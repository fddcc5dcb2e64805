/*
 * Dialog button handler that keeps the main activity but does nothing on click, so the button has
 * only the dialog's default effect.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class NeutralClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  NeutralClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
