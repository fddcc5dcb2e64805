/*
 * View click listener that dismisses the dialog given at construction, whichever view inside it
 * was clicked.
 */
package evderix.finevolumev2;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{


	private final Dialog dialog;
	DismissDialogListener(Dialog dialog)
	{

		this.dialog=dialog;

	}
	public final void onClick(View v) {
		
			dialog.dismiss();
			
		}
		
		

		
		
	

}
