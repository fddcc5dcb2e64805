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

  SearchKeyFilter(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Consumes the first press of the search key (84) so it cannot dismiss the dialog.
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = false;
    // Returning true only for repeat count zero leaves key repeats and other keys unhandled.
    if ((paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0))
      bool = true;

    return bool;
  }
}
