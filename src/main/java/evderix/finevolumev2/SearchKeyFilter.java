package evderix.finevolumev2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first search key press and lets every other key pass.
 */
final class SearchKeyFilter
  implements DialogInterface.OnKeyListener
{
  final MainVolumeActivity activity;

  SearchKeyFilter(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Consumes the first press of the search key so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Returning true only for repeat count zero leaves key repeats and other keys unhandled.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
