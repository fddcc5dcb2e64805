package evderix.finevolumev2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for a field whose text must not change through typing or pasting.
 */
final class RejectInputFilter
  implements InputFilter
{
  final MainVolumeActivity activity;

  RejectInputFilter(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    // Empty source means a deletion, so the replaced range from dest is returned to restore it;
    // any insertion becomes empty text.
    if (source.length() <= 0)
      return dest.subSequence(dstart, dend);
    else
      return "";
  }
}
