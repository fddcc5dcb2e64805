package evderix.finevolumev2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that swallows only the initial search key press; every other key and repeat
 * falls through to the default handling.
 */
final class SearchKeyListener
  implements DialogInterface.OnKeyListener
{
  final MainVolumeActivity activity;

  SearchKeyListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Consumes the first press of the search key (84) so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = false;
    // Repeat count zero limits this to the first event of a press; returning false lets other keys
    // through.
    if ((paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0))
      bool = true;

    return bool;
  }
}
