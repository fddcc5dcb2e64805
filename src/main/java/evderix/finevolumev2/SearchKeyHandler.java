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

  SearchKeyHandler(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Consumes the first press of the search key so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Repeats of the search key and all other keys return false and get default handling.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
