/*
 * Converts a CharSequence to a String, with null mapped to empty.
 */
package com.obvezo.utils;

public class StringUtils {
    /**
     * The text as a String; null gives "".
     */
    public static String asString(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
