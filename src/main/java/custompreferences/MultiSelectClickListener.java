/*
 * Records each checkbox toggle of a multi-choice dialog into the preference's checkedItems array.
 */
package custompreferences;

import android.content.DialogInterface;

final class MultiSelectClickListener implements DialogInterface.OnMultiChoiceClickListener {

    final MultiSelectListPreference preference;

    MultiSelectClickListener(final MultiSelectListPreference mslPref) {
        this.preference = mslPref;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which,
            final boolean val) {
        // which is the clicked row's position, so checkedItems must be at least as long as the
        // dialog's list.
        this.preference.checkedItems[which] = val;
    }

}
