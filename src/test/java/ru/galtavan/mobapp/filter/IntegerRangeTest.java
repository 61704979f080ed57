/*
 * Checks IntegerRange equality: an unset bound equals only another unset bound and never 0, both
 * bounds are compared, and equal ranges with an unset bound have equal hash codes.
 */
package ru.galtavan.mobapp.filter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class IntegerRangeTest {

    @Test
    public void anUnsetBoundEqualsOnlyAnUnsetBound() {
        assertEquals(new IntegerRange(null, 80), new IntegerRange(null, 80));
        assertEquals(new IntegerRange(null, 80).hashCode(), new IntegerRange(null, 80).hashCode());
        assertNotEquals(new IntegerRange(null, 80), new IntegerRange(0, 80));
        assertNotEquals(new IntegerRange(0, 80), new IntegerRange(0, null));
        assertNotEquals(new IntegerRange(0, 80), new IntegerRange(0, 81));
    }
}
