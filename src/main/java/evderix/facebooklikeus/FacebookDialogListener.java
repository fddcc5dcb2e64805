/*
 * Dialog click listener that keeps the DirectPreferenceFacebook it was built with; its click
 * callback ignores both the dialog and the button.
 */
package evderix.facebooklikeus;

import android.content.DialogInterface;

final class FacebookDialogListener implements DialogInterface.OnClickListener {

    final DirectPreferenceFacebook preference;

    FacebookDialogListener(final DirectPreferenceFacebook preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
