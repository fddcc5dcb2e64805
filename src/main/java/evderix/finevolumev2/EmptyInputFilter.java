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

  EmptyInputFilter(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    CharSequence localCharSequence;
    // Deletions arrive with an empty source, so the original dest range is returned to cancel
    // them.
    if (paramCharSequence.length() <= 0)
      localCharSequence = paramSpanned.subSequence(paramInt3, paramInt4);
    else
      localCharSequence = "";

    return localCharSequence;
  }
}
