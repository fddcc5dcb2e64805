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

  RejectInputFilter(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    CharSequence localCharSequence;
    // Empty source means a deletion, so the replaced range from dest is returned to restore it;
    // any insertion becomes empty text.
    if (paramCharSequence.length() <= 0)
      localCharSequence = paramSpanned.subSequence(paramInt3, paramInt4);
    else
      localCharSequence = "";

    return localCharSequence;
  }
}
