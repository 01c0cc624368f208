package org.briledex.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Natural order: runs of digits compare by their numeric value, so "issue2" comes before
     * "issue10"; other characters compare case-insensitively, and when two strings are equal that
     * way, the plain comparison decides, so only identical strings give 0. Null sorts first.
     */
    public static int compareNatural(final String s1, final String s2) {
        if (s1 == s2) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        final int len1 = s1.length();
        final int len2 = s2.length();
        int i1 = 0;
        int i2 = 0;
        while (i1 < len1 && i2 < len2) {
            final char c1 = s1.charAt(i1);
            final char c2 = s2.charAt(i2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // Compare the two digit runs by value: skip leading zeros, then the longer run is
                // the larger number, and runs of equal length compare digit by digit.
                int e1 = i1;
                while (e1 < len1 && Character.isDigit(s1.charAt(e1))) {
                    e1++;
                }
                int e2 = i2;
                while (e2 < len2 && Character.isDigit(s2.charAt(e2))) {
                    e2++;
                }
                int z1 = i1;
                while (z1 < e1 - 1 && s1.charAt(z1) == '0') {
                    z1++;
                }
                int z2 = i2;
                while (z2 < e2 - 1 && s2.charAt(z2) == '0') {
                    z2++;
                }
                final int n1 = e1 - z1;
                final int n2 = e2 - z2;
                if (n1 != n2) {
                    return n1 < n2 ? -1 : 1;
                }
                for (int k = 0; k < n1; k++) {
                    final int d = Character.digit(s1.charAt(z1 + k), 10) - Character.digit(s2.charAt(z2 + k), 10);
                    if (d != 0) {
                        return d < 0 ? -1 : 1;
                    }
                }
                i1 = e1;
                i2 = e2;
            } else {
                final char l1 = Character.toLowerCase(Character.toUpperCase(c1));
                final char l2 = Character.toLowerCase(Character.toUpperCase(c2));
                if (l1 != l2) {
                    return l1 < l2 ? -1 : 1;
                }
                i1++;
                i2++;
            }
        }
        if (i1 < len1) {
            return 1;
        }
        if (i2 < len2) {
            return -1;
        }
        // Equal in natural order ("a01" and "a1", "A" and "a"): fall back to the plain order so that
        // different strings never compare as equal.
        final int plain = s1.compareTo(s2);
        return plain < 0 ? -1 : plain > 0 ? 1 : 0;
    }
}
