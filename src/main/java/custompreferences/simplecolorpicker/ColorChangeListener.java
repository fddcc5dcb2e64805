package custompreferences.simplecolorpicker;

/**
 * Told of each colour the user picks in a ColorPickerView.
 */
public interface ColorChangeListener {

    void onColorChanged(int color);

}
