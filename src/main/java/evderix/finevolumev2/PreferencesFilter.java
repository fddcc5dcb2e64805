package evderix.finevolumev2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps a preferences field read-only against typing, pasting and deletion.
 */
final class PreferencesFilter
  implements InputFilter
{
  final Preferences preferences;

  PreferencesFilter(Preferences preferences)
  {
    this.preferences = preferences;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    // Deletions come with an empty source, so the dest range is returned; insertions become empty
    // text.
    if (source.length() <= 0)
      return dest.subSequence(dstart, dend);
    else
      return "";
  }
}
