package custompreferences.simplecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field picked from by touch. The hue runs from left to right; the top half fades from
 * white to the full colour and the bottom half from the full colour to black. A ring marks the
 * current colour, which starts as the given one, and each pick goes to the preference's picker.
 */
public class ColorPickerView extends View {

    private final ColorChangeListener listener;
    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];

    public ColorPickerView(ColorDialogPreference preference, Context context, int color) {
        super(context);
        listener = preference.picker;
        Color.colorToHSV(color, hsv);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp square unless the dialog gives less.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new LinearGradient(0, 0, w, 0, new int[] {Color.RED, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[] {Color.WHITE, 0x00FFFFFF,
                0x00000000, Color.BLACK}, new float[] {0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        // Full value sits in the top half by its saturation, anything darker in the bottom half.
        float x = hsv[0] / 360f * getWidth();
        float y = (hsv[2] < 1f ? 1f - hsv[2] / 2f : hsv[1] / 2f) * getHeight();
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 10, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(event.getX(), getWidth() - 1));
        float y = Math.max(0f, Math.min(event.getY() / getHeight(), 1f));
        hsv[0] = x / getWidth() * 360f;
        hsv[1] = Math.min(2 * y, 1f);
        hsv[2] = Math.min(2 - 2 * y, 1f);
        listener.onColorChanged(Color.HSVToColor(hsv));
        invalidate();
        return true;
    }

}
