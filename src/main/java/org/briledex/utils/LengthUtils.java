package org.briledex.utils;

/**
 * Null-safe length checks for strings.
 */
public final class LengthUtils {

    private LengthUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * Null becomes "", anything else is returned as it is.
     */
    public static String safeString(final String str) {
        return str != null ? str : "";
    }
}
