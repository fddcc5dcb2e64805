/*
 * Checks parseValues: a joined value splits into its parts in order, a value without a separator
 * comes back alone, and an empty string gives an empty array.
 */
package custompreferences;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The stored stream choice, split back into the checked entry values. */
public class MultiSelectListPreferenceTest {
    @Test
    public void parseValuesSplitsOnTheSeparatorAndGivesNoneForEmpty() {
        assertArrayEquals(new String[] {"1", "2", "3", "4"},
                MultiSelectListPreference.parseValues("1OV=I=XseparatorX=I=VO2OV=I=XseparatorX=I=VO3OV=I=XseparatorX=I=VO4"));
        assertArrayEquals(new String[] {"3"}, MultiSelectListPreference.parseValues("3"));
        assertArrayEquals(new String[0], MultiSelectListPreference.parseValues(""));
    }
}
