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

  PreferencesFilter(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    CharSequence localCharSequence;
    // Deletions come with an empty source, so the dest range is returned; insertions become empty
    // text.
    if (paramCharSequence.length() <= 0)
      localCharSequence = paramSpanned.subSequence(paramInt3, paramInt4);
    else
      localCharSequence = "";

    return localCharSequence;
  }
}
