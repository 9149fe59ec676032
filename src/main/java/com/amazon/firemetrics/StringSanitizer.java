package com.amazon.firemetrics;

public class StringSanitizer {
    /**
     * @param str
     *           string to be sanitized
     * @return string that contains only ASCII characters
     */
    public static String sanitizeString(String str) {
        // Removes every char above 0x7F, including both halves of surrogate pairs. str must not be
        // null.
        return str.replaceAll("[^\\p{ASCII}]", "");
    }
}
