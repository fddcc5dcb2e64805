package custompreferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog lets several of android:entries be checked at once. The checked
 * android:entryValues are stored as one string joined by SEPARATOR; parseValues splits it back.
 */
public class MultiSelectListPreference extends ListPreference {

    private static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

    /**
     * One flag per entry, set by MultiSelectClickListener while the dialog is open.
     */
    boolean[] checkedItems;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The dialog starts from the stored value, not from a leftover unsaved choice.
        CharSequence[] entryValues = getEntryValues();
        List<String> values = Arrays.asList(parseValues(getValue() == null ? "" : getValue()));
        checkedItems = new boolean[entryValues.length];
        for (int i = 0; i < entryValues.length; i++) {
            checkedItems[i] = values.contains(entryValues[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checkedItems, new MultiSelectClickListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            CharSequence[] entryValues = getEntryValues();
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < entryValues.length; i++) {
                if (checkedItems[i]) {
                    if (joined.length() > 0) {
                        joined.append(SEPARATOR);
                    }
                    joined.append(entryValues[i]);
                }
            }
            String value = joined.toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    /**
     * Splits a stored value back into the checked entry values; an empty string gives none.
     */
    public static String[] parseValues(String value) {
        if (value.length() == 0) {
            return new String[0];
        }
        return value.split(SEPARATOR);
    }

}
