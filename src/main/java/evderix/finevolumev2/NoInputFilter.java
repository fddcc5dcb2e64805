/*
 * Input filter that blocks editing: a deletion (empty source) returns the text being removed so it
 * stays, and any insertion returns an empty string so nothing is added.
 */
package evderix.finevolumev2;

import android.text.InputFilter;
import android.text.Spanned;

final class NoInputFilter implements InputFilter

{
	final MainVolumeActivity activity;
	NoInputFilter(MainVolumeActivity main)

	{
		this.activity=main;
	}
	
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if(source.length()<=0)
			return  dest.subSequence(dstart, dend);
			else return "";
			

			
			
		


	}
}
