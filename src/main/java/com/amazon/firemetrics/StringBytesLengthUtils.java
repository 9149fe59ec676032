package com.amazon.firemetrics;

public class StringBytesLengthUtils {

    /**
     * @param str
     *           string to be truncated
     * @param maxLength
     *           maximum length in UTF-8 bytes
     * @return null if str is null. str itself if its UTF-8 length is less than or equal to maxLength.
     * Otherwise the longest prefix of str that fits within maxLength bytes.
     */
    public static String truncateIfNeeded(final String str, final int maxLength) {
        if (str == null) {
            return null;
        }
        int currentLength = 0;
        final int strLength = str.length();
        // Counts UTF-8 bytes per char: 1 up to 0x7F, 2 up to 0x7FF, 4 for a surrogate pair
        // (skipping its low half), else 3. For example, "aé€" is 1+2+3 = 6 bytes, so a limit of 5
        // gives "aé".
        for (int i = 0; i < strLength; i++) {
            int charBytes;
            final char c = str.charAt(i);
            if (c <= 0x7F) {
                charBytes = 1;
            } else if (c <= 0x7FF) {
                charBytes = 2;
            } else if (Character.isHighSurrogate(c)) {
                charBytes = 4;
                i++;
            } else {
                charBytes = 3;
            }
            currentLength += charBytes;
            if (currentLength > maxLength) return str.substring(0, charBytes == 4 ? i - 1 : i);
        }
        return str;
    }
}
