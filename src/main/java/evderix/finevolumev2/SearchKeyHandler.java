package evderix.finevolumev2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes only the first search key press.
 */
final class SearchKeyHandler
  implements DialogInterface.OnKeyListener
{
  final MainVolumeActivity activity;

  SearchKeyHandler(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Consumes the first press of the search key (84) so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = false;
    // Repeats of the search key and all other keys return false and get default handling.
    if ((paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0))
      bool = true;

    return bool;
  }
}
