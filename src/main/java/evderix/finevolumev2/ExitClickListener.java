/*
 * Dialog button handler that closes the main activity by calling finish, ignoring which dialog or
 * button sent the click.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ExitClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ExitClickListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
