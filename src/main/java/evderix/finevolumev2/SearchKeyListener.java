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

  SearchKeyListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Consumes the first press of the search key so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Repeat count zero limits this to the first event of a press; returning false lets other keys
    // through.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
