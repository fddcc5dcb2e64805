package evderix.finevolumev2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps a preferences field read-only by dropping typing and restoring
 * deletions.
 */
final class PreferencesInputFilter
  implements InputFilter
{
  final Preferences preferences;

  PreferencesInputFilter(Preferences preferences)
  {
    this.preferences = preferences;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    // Empty source signals a deletion, so the dest range is put back; any inserted text becomes
    // empty.
    if (source.length() <= 0)
      return dest.subSequence(dstart, dend);
    else
      return "";
  }
}
