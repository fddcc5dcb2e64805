/*
 * An edit-text preference that stores its value as an int, parsing the text before persisting it
 * and turning the stored int back into text.
 */
package general.seekbar;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference 
{
	public IntEditTextPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected String getPersistedString(String defaultReturnValue) 
	{
		// The given default is ignored, so with nothing stored this yields "-1".
		return String.valueOf(getPersistedInt(-1));
	}

	@Override
	protected boolean persistString(String value) 
	{
		// Empty or non-numeric text is not stored.
		try {
			// Text outside the int range also throws, so it returns false.
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
