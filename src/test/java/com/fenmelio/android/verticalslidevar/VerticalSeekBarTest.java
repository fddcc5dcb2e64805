/*
 * Tests VerticalSeekBar through a bar laid out 40 by 220 with 10 px padding top and bottom, whose
 * listener records each call as "progress fromUser". The tests check how touch height maps to
 * progress, how values are clamped, that repeats are silent, and the measured width.
 */
package com.fenmelio.android.verticalslidevar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import evderix.finevolumev2.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The vertical bar: touch height to progress, clamps, and no listener call for an unchanged value. */
@RunWith(AppTestRunner.class)
public class VerticalSeekBarTest {
    private final VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<>();

    {
        bar.setOnProgressChangeListener((b, progress, fromUser) -> heard.add(progress + " " + fromUser));
        bar.layout(0, 0, 40, 220);
        // The padding fields are set directly, leaving a 200 px track between y 10 and y 210.
        bar.paddingTop = 10;
        bar.paddingBottom = 10;
    }

    private boolean touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays mid-width at 20; each case varies only y.
        MotionEvent e = MotionEvent.obtain(now, now, action, 20, y, 0);
        return bar.onTouchEvent(e);
    }

    @Test
    public void touchHeightSetsProgressUpwards() {
        touch(MotionEvent.ACTION_DOWN, 60);   // 160 from the bottom: 150 of 200 above the padding
        assertEquals(75, bar.getProgress());
        touch(MotionEvent.ACTION_MOVE, 5);    // in the top padding
        assertEquals(100, bar.getProgress());
        touch(MotionEvent.ACTION_UP, 215);    // in the bottom padding
        assertEquals(0, bar.getProgress());
        // Every touch that changed progress was reported with fromUser true, in order.
        assertEquals(List.of("75 true", "100 true", "0 true"), heard);

        bar.setEnabled(false);
        // A disabled bar returns false for the touch and progress stays 0.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 60));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void unchangedValuesAreIgnoredAndRangeIsKept() {
        bar.setProgress(40);
        bar.setProgress(40);
        // 250 is clamped to 100, which is reported; the second 40 and the later 100 are unchanged
        // and make no call.
        bar.setProgress(250);
        bar.setProgress(100);
        bar.setProgress(-3);
        assertEquals(0, bar.getProgress());
        assertEquals(List.of("40 false", "100 false", "0 false"), heard);
    }

    @Test
    public void widthKeepsTheTrackBetweenMinAndMaxWidth() {
        VerticalSeekBar track = new VerticalSeekBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@drawable/verticalprogress").build());
        track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Expected width is the drawable's intrinsic width clamped into minWidth..maxWidth, plus
        // left and right padding.
        int width = Math.max(track.minWidth, Math.min(track.maxWidth, track.getProgressDrawable().getIntrinsicWidth()));
        assertEquals(width + track.paddingLeft + track.paddingRight, track.getMeasuredWidth()); // the thumb is narrower
    }
}
