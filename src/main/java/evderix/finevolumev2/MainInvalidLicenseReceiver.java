/*
 * Relays three license broadcasts to MainVolumeActivity's managed dialogs while the activity keeps
 * this receiver registered. Action names are compared ignoring case.
 */
package evderix.finevolumev2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MainInvalidLicenseReceiver extends BroadcastReceiver {
    final MainVolumeActivity activity;

    public MainInvalidLicenseReceiver(MainVolumeActivity act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equalsIgnoreCase("evderix.finevolume.showinvalidlicense")) {
            activity.showDialog(1);
        }

        if (intent.getAction().equalsIgnoreCase("evderix.finevolume.showinvalidtrial")) {


            // dismissDialog throws IllegalArgumentException if dialog 7 was never shown. That is
            // ignored, and 7 is then shown.
            try
            {
                activity.dismissDialog(7);
            }
            catch(IllegalArgumentException e)
            {

            }
            activity.showDialog(7);
        }

        if (intent.getAction().equalsIgnoreCase("evderix.finevolume.invalidtrial")) {

            Bundle b = intent.getExtras();
            // With waserror set, the error text and uuid are stored on the activity and dialog 8
            // is shown. Missing extras or waserror false fall back to dialog 7.
            if (b != null && b.getBoolean("waserror")) {
                String errorMessage = b.getString("error");
                String errorUuid = b.getString("uuid");

                activity.errorMessage = errorMessage;
                activity.errorUuid = errorUuid;

                activity.showDialog(8);
            }
            else
            {
                try
                {
                    activity.dismissDialog(7);
                }
                catch(IllegalArgumentException e)
                {

                }
                activity.showDialog(7);
            }
        }
    }
}
