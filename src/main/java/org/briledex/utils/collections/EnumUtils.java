/*
 * Case-insensitive lookup of enum constants, by a resource value or by constant name, falling back
 * to a caller-supplied default.
 */
package org.briledex.utils.collections;

import org.briledex.utils.LengthUtils;
import org.json.JSONObject;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Returns the first constant, in declaration order, whose resource value matches ignoring
     * case; null, empty or unmatched input gives defValue.
     */
    public static <E extends Enum<E> & ResourceConstant> E getByResValue(Class<E> enumClass, String resValue, E defValue) {
        if (LengthUtils.isNotEmpty(resValue)) {
            for (E item : enumClass.getEnumConstants()) {
                if (item.getResValue().equalsIgnoreCase(resValue)) {
                    return item;
                }
            }
        }
        return defValue;
    }

    public static <E extends Enum<E>> E getByName(Class<E> enumClass, String resValue, E defValue) {
        if (LengthUtils.isNotEmpty(resValue)) {
            for (E item : enumClass.getEnumConstants()) {
                if (item.name().equalsIgnoreCase(resValue)) {
                    return item;
                }
            }
        }
        return defValue;
    }

    public static <E extends Enum<E>> E getByName(Class<E> enumClass, JSONObject object, String property, E defValue) {
        // A missing property yields an empty string, so the default is returned.
        String value = object.optString(property);
        return getByName(enumClass, value, defValue);
    }
}
