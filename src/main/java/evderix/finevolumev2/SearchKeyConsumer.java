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

  SearchKeyConsumer(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Consumes the first press of the search key (84) so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = false;
    // Only the first event of a search press is consumed; repeats and other keys return false.
    if ((paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0))
      bool = true;

    return bool;
  }
}
