/*
 * Small string checks and trimming used across the code.
 */
package com.ixtavel.commons.util;

public class StringTools {

    public static boolean isEmptyStr(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Removes every leading and trailing c: (".1.2.", '.') gives "1.2".
     */
    public static String trimFirstAndLastChar(String str, char c) {
        int begin = 0;
        int end = str.length();
        while (begin < end && str.charAt(begin) == c) {
            begin++;
        }
        // end > begin stops the two loops from crossing, so a string made only of c, like "...",
        // gives "".
        while (end > begin && str.charAt(end - 1) == c) {
            end--;
        }
        return str.substring(begin, end);
    }
}
