/*
 * Unit-tests DialModel with no Android code. An instance initializer attaches a plain listener
 * that logs "tick" and a DialListener that logs each callback, so each test compares the ordered
 * call log. A turn logs a tick followed by a signed step count with byUser true, while setLevel
 * only ticks. The level stays within 0 to 100.
 */
package evderix.finevolumev2.dial;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The dial model's steps, clamps and the calls its listeners get. */
public class DialModelTest {
    private final List<String> calls = new ArrayList<>();
    private final DialModel model = new DialModel();

    {
        // Each test gets fresh calls and model fields, so the logs never carry over between tests.
        model.setListener(() -> calls.add("tick"));
        model.setDialListener(new DialListener() {
            public void refresh() {
                calls.add("refresh");
            }

            public void onStateChanged(DialModel m, int steps, boolean byUser) {
                calls.add("turned " + steps + " " + byUser);
            }

            public void setLocked(boolean locked) {
                calls.add("locked " + locked);
            }
        });
    }

    @Test
    public void turnsStepTheLevelWithinItsRange() {
        model.rotateSteps(5);
        assertEquals(5, model.getLevel());
        assertEquals(List.of("tick", "turned 5 true"), calls);
        // more than half a turn is the wrap at the top of the ring: 30 of 37 steps is 7 back
        model.rotateSteps(30);
        // From level 5, seven steps back clamps at 0 instead of reaching -2.
        assertEquals(0, model.getLevel());
        // Each turn logs a pair, tick then turned, so index 3 is the second turn's report.
        assertEquals("turned -7 true", calls.get(3));
        model.rotateSteps(-3);
        assertEquals(0, model.getLevel());

        // Sensitivity 20 means 20 steps per turn, so half a turn is 10 and a turn of 10 still
        // counts forward.
        model.setSensitivity(20);
        model.setLevel(99);
        model.rotateSteps(10); // not past half of 20 steps
        assertEquals(100, model.getLevel());
        // Rotation is level times 360 over the sensitivity: 100 × 18 = 1800 degrees.
        assertEquals(100 * 360f / 20, model.getRotation(), 0.001f);
    }

    @Test
    public void setLevelClampsAndTellsOnlyTheView() {
        model.setLevel(150);
        assertEquals(100, model.getLevel());
        model.setLevel(-4);
        assertEquals(0, model.getLevel());
        assertEquals(List.of("tick", "tick"), calls);
    }

    @Test
    public void longPressAndDraggingReachTheListener() {
        model.longPress();
        model.setDragging(true);
        model.setDragging(false);
        // longPress reports refresh without a tick, and dragging maps straight to setLocked.
        assertEquals(List.of("refresh", "locked true", "locked false"), calls);
    }
}
