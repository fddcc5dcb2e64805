package custompreferences.simplecolorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorDialogPreference extends DialogPreference {

    int color = 0;
    ColorChangeListener picker = null;
    private View dialogView;
    float density = 0;

    public ColorDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String defaultValue = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
        if (defaultValue != null) {
            // The defaultValue attribute must be a plain decimal integer here; a color literal or
            // resource reference makes parseInt throw. Without it the colour stays 0.
            color = Integer.parseInt(defaultValue);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // A color of 0 is treated as "nothing picked" and is never persisted, so fully
            // transparent black cannot be saved.
            if(color != 0) {
                persistInt(color);
                updatePreview();
            }
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        final PickerListener pickerListener = new PickerListener(this);

        picker = pickerListener;

        // Reload the persisted value each time the dialog opens so the picker starts from the
        // saved color, not a leftover unsaved pick.
        color = getPersistedInt(color);
        ColorPickerView colorPicker = new ColorPickerView(this, getContext(), color);
        colorPicker.setTag("colorpickerview");
        builder.setView(colorPicker);

        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Reads the default color from the defaultValue attribute.
     *
     * @param a the set of attributes
     * @param index the index of the defaultValue attribute.
     * @return defaultValue for this preference, 0xFF00FF31 if none is specified.
     */
    @Override 
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0xFF00FF31);
    }

    /**
     * Restores the persisted color, or takes and persists the given default.
     * 
     * @param restoreValue true to restore the persisted value; false to use the given defaultValue.
     * @param defaultValue the default value for this Preference. Only use this if restorePersistedValue is false
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the current field is the fallback; otherwise the declared default is taken
        // and written straight away so later reads agree.
        color = restoreValue ? getPersistedInt(color) : (Integer) defaultValue;
        if (!restoreValue)
            persistInt(color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        color = getPersistedInt(color);
        density = getContext().getResources().getDisplayMetrics().density;
        // The bound row view is kept so the preview can be redrawn after the dialog closes.
        dialogView = view;
        updatePreview();
    }

    /**
     * Shows the current color in the preference's widget frame.
     */
    private void updatePreview() {
        if (null != dialogView) {
            ImageView iv = new ImageView(getContext());
            LinearLayout widgetFrameView = ((LinearLayout) dialogView.findViewById(android.R.id.widget_frame));
            if (null == widgetFrameView) return;

            widgetFrameView.setVisibility(View.VISIBLE);

            // remove already create preview image
            int count = widgetFrameView.getChildCount();
            if (count > 0) {
                widgetFrameView.removeViews(0, count);
            }
            widgetFrameView.addView(iv);

            iv.setBackgroundColor(color);
            iv.setImageBitmap(createPreviewBitmap());
        }
    }

    /**
     * Builds a square of the current color with a gray border.
     * 
     * @return the preview bitmap
     */
    private Bitmap createPreviewBitmap() {
        // 31 dp square; at density 2.0 this gives 62x62 pixels.
        int width = (int) (density * 31f);
        int height = (int) (density * 31f);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        width = bm.getWidth();
        height = bm.getHeight();
        int outerColor = 0xFF888888;
        int innerColor = color;

        // Only the lower triangle (j >= i) is visited and each pixel is mirrored to (j, i), so the
        // square must stay square for full coverage.
        for (int i = 0; i < width; i++) {
            for (int j = i; j < height; j++) {
                int inset = 2;

                // Pixels within 2 of any edge form the gray border; the rest take the current
                // color.
                if (i > inset-1 && j > inset-1 && i < width - inset && j < height - inset) {
                    bm.setPixel(i, j, innerColor);
                    if (i != j) {
                        bm.setPixel(j, i, innerColor);
                    }
                } else {
                    bm.setPixel(i, j, outerColor);
                    if (i != j) {
                        bm.setPixel(j, i, outerColor);
                    }
                }
            }
        }
        return bm;
    }

}
