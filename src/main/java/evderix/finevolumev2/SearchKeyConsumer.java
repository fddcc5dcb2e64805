package evderix.finevolumev2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that swallows only the first search key press, passing other keys on.
 */
final class SearchKeyConsumer
  implements DialogInterface.OnKeyListener
{
  final MainVolumeActivity activity;

  SearchKeyConsumer(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Consumes the first press of the search key so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Only the first event of a search press is consumed; repeats and other keys return false.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
