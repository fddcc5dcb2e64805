/*
 * A plain DialogPreference subclass that adds no behavior, only the constructor used for XML
 * inflation.
 */
package evderix.finevolumev2;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ConcreteDialogPreference extends DialogPreference {

	public ConcreteDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

}
