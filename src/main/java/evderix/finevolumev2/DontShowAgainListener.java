/*
 * View click listener that saves "dontshowagain" as true through the supplied editor, then
 * dismisses the dialog; a null editor skips the save but still dismisses.
 */
package evderix.finevolumev2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainListener implements View.OnClickListener
{

	private final SharedPreferences.Editor editor;
	private final Dialog dialog;
	DontShowAgainListener(SharedPreferences.Editor edit,Dialog d)
	{
		this.editor=edit;
		this.dialog=d;
	}
	public final void onClick(View v) {
	
		if(editor!=null)
		{
			editor.putBoolean("dontshowagain",true);
			// commit writes the change synchronously, so the flag is stored before the dialog
			// closes.
			editor.commit();
		}
		
			dialog.dismiss();
			
		}
		
		

		
		
	

}
