/*
 * A null-or-empty test; a string of spaces counts as not empty.
 */
package com.rensavex.common.util;

public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
