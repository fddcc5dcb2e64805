/*
 * Works out a square side length for the dial from the parent's measure specs. measure must run
 * before getMeasuredSize, which returns 0 until then. The result is the smaller of the resolved
 * width and height, capped at maxSize.
 */
package evderix.finevolumev2.dial;

import android.view.View;

public final class DialMeasurer {
    private int maxSize;
    private int measuredSize;

    public DialMeasurer(final int maxSize) {
        this.maxSize = maxSize;
    }

    public final int getMeasuredSize() {
        return this.measuredSize;
    }

    public final void measure(final int widthMeasureSpec,
                              final int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        measuredWidth = this.resolveDimension(widthMode, widthSize);
        measuredHeight = this.resolveDimension(heightMode, heightSize);
        this.measuredSize = Math.min(measuredWidth, measuredHeight);

        // Example: width EXACTLY 600, height UNSPECIFIED and maxSize 500 resolve to 600 and 500,
        // giving min(min(500, 600), 500) = 500.
        this.measuredSize = Math.min(Math.min(measuredHeight, measuredWidth),
                this.maxSize);
    }

    /**
     * AT_MOST and EXACTLY both yield the spec size, while UNSPECIFIED falls back to maxSize, so an
     * unbounded axis is capped there.
     */
    private int resolveDimension(final int mode, final int size) {
        switch (mode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                return size;
            default:
                return this.maxSize;
        }
    }

}
