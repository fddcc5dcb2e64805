package evderix.finevolumev2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps a field read-only by rejecting inserted text and undoing deletions.
 */
final class EmptyInputFilter
  implements InputFilter
{
  final MainVolumeActivity activity;

  EmptyInputFilter(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    // Deletions arrive with an empty source, so the original dest range is returned to cancel
    // them.
    if (source.length() <= 0)
      return dest.subSequence(dstart, dend);
    else
      return "";
  }
}
