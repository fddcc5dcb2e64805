package custompreferences.simplecolorpicker;

/**
 * Keeps the latest pick as the preference's color, which the preference persists on OK.
 */
final class PickerListener implements ColorChangeListener {

    final ColorDialogPreference preference;

    PickerListener(final ColorDialogPreference colorPref) {
        this.preference = colorPref;
    }

    @Override
    public final void onColorChanged(final int color) {
        this.preference.color = color;
    }

}
