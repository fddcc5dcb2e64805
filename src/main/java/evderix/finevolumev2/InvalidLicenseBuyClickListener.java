/*
 * Dialog button listener that opens the unlocker package's store page by starting an ACTION_VIEW
 * intent on a market URI from the main activity.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InvalidLicenseBuyClickListener implements DialogInterface.OnClickListener

{
	final MainVolumeActivity activity;
	InvalidLicenseBuyClickListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
		Intent market=new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=evderix.finevolume.unlocker"));
	activity.startActivity(market);
		

		
		
	}

}
