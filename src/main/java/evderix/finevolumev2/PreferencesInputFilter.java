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

  PreferencesInputFilter(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  // Keeps the field read-only: insertions are dropped and deleted text is kept.
  public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    CharSequence localCharSequence;
    // Empty source signals a deletion, so the dest range is put back; any inserted text becomes
    // empty.
    if (paramCharSequence.length() <= 0)
      localCharSequence = paramSpanned.subSequence(paramInt3, paramInt4);
    else
      localCharSequence = "";

    return localCharSequence;
  }
}
