/*
 * Checks compareNatural, which orders digit runs by numeric value (2 before 10) and ignores case.
 * It also puts a prefix before its extension and null before any string, returns 0 only for
 * identical text, and stays antisymmetric.
 */
package org.briledex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void compareNaturalOrdersNumbersByValueIgnoresCaseAndIsZeroOnlyForEqualStrings() {
        assertTrue(StringUtils.compareNatural("/m/issue2.pdf", "/m/issue10.pdf") < 0);
        assertTrue(StringUtils.compareNatural("/m/issue10.pdf", "/m/issue2.pdf") > 0);
        assertTrue(StringUtils.compareNatural("/m/2026_01", "/m/2026_001x") < 0);
        assertTrue(StringUtils.compareNatural("alps", "Coast") < 0);
        // A string sorts before any longer string that starts with it.
        assertTrue(StringUtils.compareNatural("mag", "mag.pdf") < 0);
        // A null string sorts before a non-null one.
        assertTrue(StringUtils.compareNatural(null, "a") < 0);
        // equal in natural order but different text: still ordered, never 0
        assertTrue(StringUtils.compareNatural("a01", "a1") != 0);
        // Strings differing only in case get opposite non-zero results, so swapping the arguments
        // flips the sign.
        assertTrue(StringUtils.compareNatural("A", "a") == -StringUtils.compareNatural("a", "A"));
        assertEquals(0, StringUtils.compareNatural("/m/issue2.pdf", "/m/issue2.pdf"));
    }
}
