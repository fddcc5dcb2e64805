package custompreferences.colorpicker;

/**
 * Colour helpers for the colour preferences.
 */
public class ColorPickerPreference {

    /**
     * Writes a colour as "#AARRGGBB", e.g. 0xFF00FF31 gives "#FF00FF31".
     */
    public static String toArgbString(int color) {
        return String.format("#%08X", color);
    }

}
