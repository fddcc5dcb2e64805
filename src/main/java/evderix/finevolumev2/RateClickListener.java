package evderix.finevolumev2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The rating prompt's Rate button: opens this app's store page and dismisses the dialog.
 */
final class RateClickListener implements View.OnClickListener
{
	final MainVolumeActivity activity;
	private final Dialog dialog;
	RateClickListener(MainVolumeActivity main, Dialog dialog)
	{
		this.activity=main;
		this.dialog=dialog;
	}
	public final void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=evderix.finevolumev2")));
		dialog.dismiss();
	}

}
