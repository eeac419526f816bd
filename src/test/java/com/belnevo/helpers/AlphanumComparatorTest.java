/*
 * Sorting with AlphanumComparator must compare digit runs by value, so A2 comes before A10 and B9
 * before B10, which plain string order reverses.
 */
package com.belnevo.helpers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AlphanumComparatorTest {
    @SuppressWarnings("unchecked")
    @Test
    public void digitRunsCompareAsNumbers() {
        List<String> gates = Arrays.asList("B10", "A2", "B9", "A10", "B1");
        gates.sort(new AlphanumComparator());
        assertEquals(Arrays.asList("A2", "A10", "B1", "B9", "B10"), gates);
    }
}
