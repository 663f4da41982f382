/*
 * Tests the integer range helpers: IntRange equality, hashing and text, the coerceIn clamps, the
 * until and downTo builders, and IntProgressionIterator. Progressions are checked by draining a
 * fresh iterator built from their first, last and step. Each expected list therefore also confirms
 * that the iterator stops exactly at last.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class RangesTest {
    /**
     * Collects every value and then requires one more nextInt to throw, so an iterator that
     * overruns or wraps fails here.
     */
    private static List<Integer> drain(IntProgressionIterator it) {
        List<Integer> out = new ArrayList<>();
        while (it.hasNext()) out.add(it.nextInt());
        assertThrows(NoSuchElementException.class, it::nextInt);
        return out;
    }

    private static List<Integer> values(IntProgression p) {
        // Builds the iterator from the progression's bounds instead of iterating the progression
        // itself, so a wrong getLast shows in the list.
        return drain(new IntProgressionIterator(p.getFirst(), p.getLast(), p.getStep()));
    }

    @Test
    public void intRangeEqualityHashAndText() {
        // Any two empty ranges are equal: 1..0 and 5..2 both hold nothing.
        assertEquals(new IntRange(1, 0), new IntRange(5, 2));
        // Empty ranges hash to -1, while 2..5 hashes to 31 * 2 + 5 = 67.
        assertEquals(-1, new IntRange(5, 2).hashCode());
        assertEquals(new IntRange(2, 5), new IntRange(2, 5));
        assertEquals(67, new IntRange(2, 5).hashCode());
        assertNotEquals(new IntRange(2, 5), new IntRange(2, 6));
        // A progression with the same values does not equal the IntRange of them.
        assertNotEquals(new IntRange(2, 5), IntProgression.Companion.fromClosedRange(2, 5, 1));
        assertEquals("2..5", new IntRange(2, 5).toString());
        // The text shows the bounds as given, even for an empty range.
        assertEquals("5..2", new IntRange(5, 2).toString());
    }

    @Test
    public void coerceInClampsAndRejectsInvertedBounds() {
        assertEquals(10, RangesKt.coerceIn(15, 0, 10));
        assertEquals(0, RangesKt.coerceIn(-3, 0, 10));
        assertEquals(4, RangesKt.coerceIn(4, 0, 10));
        assertEquals(7L, RangesKt.coerceIn(9L, 7L, 7L));
        // Swapped bounds, minimum 10 above maximum 0, throw instead of clamping; the message names
        // both.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 10, 0));
        assertEquals("Cannot coerce value to an empty range: maximum 0 is less than minimum 10.", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1L, 10L, 0L));
    }

    @Test
    public void untilAndDownTo() {
        assertEquals(Arrays.asList(0, 1, 2), values(RangesKt.until(0, 3)));
        // Integer.MIN_VALUE as exclusive end has no value below it, so the result is the shared
        // empty range.
        IntRange none = RangesKt.until(5, Integer.MIN_VALUE);
        assertTrue(none.isEmpty());
        assertEquals(IntRange.Companion.getEmpty(), none);
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), values(RangesKt.downTo(5, 1)));
        assertTrue(RangesKt.downTo(1, 5).isEmpty());
        // the last element is the last one reached by whole steps
        IntProgression byFour = IntProgression.Companion.fromClosedRange(10, 1, -4);
        // Steps of -4 from 10 reach 6 and 2; the next would be -2, past 1, so last is 2.
        assertEquals(2, byFour.getLast());
        assertEquals(Arrays.asList(10, 6, 2), values(byFour));
        // Steps of 4 from 1 reach 5 and 9; 13 passes 10, so last is 9.
        assertEquals(9, IntProgression.Companion.fromClosedRange(1, 10, 4).getLast());
    }

    @Test
    public void iteratorEndsAtLastOrIsEmpty() {
        assertEquals(Arrays.asList(1, 5, 9), drain(new IntProgressionIterator(1, 9, 4)));
        // When first equals last, that one value comes out whatever the sign of the step.
        assertEquals(Arrays.asList(7), drain(new IntProgressionIterator(7, 7, -1)));
        // A step pointing away from last gives no values at all.
        assertFalse(new IntProgressionIterator(5, 1, 1).hasNext());
        // The same with a negative step: the first nextInt already throws.
        assertThrows(NoSuchElementException.class, () -> new IntProgressionIterator(1, 5, -1).nextInt());
        IntProgressionIterator boxed = new IntProgressionIterator(3, 4, 1);
        // next gives the same value as nextInt, boxed.
        assertEquals(Integer.valueOf(3), boxed.next());
    }
}
