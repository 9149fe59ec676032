package com.amazon.firecard.view.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains methods that operate on Strings in a null-safe manner.
 */
public class WordUtils {

    /**
     * Static helpers only; no instances.
     */
    private WordUtils() {}

    /** <p>Capitalizes all the space separated words in a String.
     * Only the first letter of each word is changed.</p>
     *
     * <p>A <code>null</code> input String returns <code>null</code>.</p>
     *
     * <pre>
     * WordUtils.capitalize(null)  = null
     * WordUtils.capitalize("")    = ""
     * WordUtils.capitalize("i am FINE")  = "I Am FINE"
     * </pre>
     *
     * @param str  the String to capitalize, may be null
     * @return capitalized String, <code>null</code> if null String input
     */
    public static String capitalize(String str) {
        // The cast picks the varargs overload with a null array, which generateDelimiterSet turns
        // into a single space delimiter.
        return capitalize(str, (char[]) null);
    }

    /**
     * <p>Capitalizes all the delimiter separated words in a String.
     * Only the first letter of each word is changed.</p>
     *
     * <p>The delimiters represent a set of characters understood to separate words.
     * The first string character and the first non-delimiter character after a
     * delimiter will be capitalized.</p>
     *
     * <p>A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the unicode title case, normally equivalent to
     * upper case.</p>
     *
     * <pre>
     * WordUtils.capitalize(null, *)            = null
     * WordUtils.capitalize("", *)              = ""
     * WordUtils.capitalize("i am fine", null)  = "I Am Fine"
     * WordUtils.capitalize("i aM.fine", new char[]{'.'})   = "I aM.Fine"
     * </pre>
     *
     * @param str  the String to capitalize, may be null
     * @param delimiters  set of characters to determine capitalization, null means space
     * @return capitalized String, <code>null</code> if null String input
     * @see #capitalize(String)
     */
    public static String capitalize(String str, char... delimiters) {
        // Null and empty input are returned unchanged, as the same reference.
        if (str == null || str.length() == 0) {
            return str;
        }

        final Set<Integer> delimiterSet = generateDelimiterSet(delimiters);
        final int strLen = str.length();
        // setup a code point array so the characters can be modified in place
        final int[] buffer = new int[strLen];
        // Used as a boolean, where nonzero means the next non-delimiter is title-cased. It starts
        // at 1 so the first character is always capitalized.
        int capitalizeNext = 1;
        int index = 0;
        // One int per char is always enough, because code points never outnumber chars. For
        // example, "a😀" is 3 chars but 2 code points, so only the first bufferIndex entries are
        // used.
        int bufferIndex = 0; // modified buffer index
        while (index < strLen) {
            final int currentChar = str.codePointAt(index);

            // A delimiter is copied unchanged and re-arms capitalization. Consecutive delimiters
            // simply re-arm it again.
            if (delimiterSet.contains(currentChar)) {
                buffer[bufferIndex] = currentChar; // just put delimiter directly into modified buffer.
                capitalizeNext = 1;
                index += Character.charCount(currentChar);
                bufferIndex++;
            } else if (capitalizeNext != 0) {
                int titleCaseChar = Character.toTitleCase(currentChar);
                buffer[bufferIndex] = titleCaseChar;
                capitalizeNext = 0;
                index += Character.charCount(titleCaseChar);
                bufferIndex++;
            } else {
                buffer[bufferIndex] = currentChar;
                index += Character.charCount(currentChar);
                bufferIndex++;
            }
        }
        str = new String(buffer, 0, bufferIndex);
        return str;
    }

    /**
     * Returns a set with the delimiters. If null, returns a space as delimiter; if empty, returns an empty set.
     * @param delimiters char[]
     * @return Set containing delimiters based off input
     */
    private static Set<Integer> generateDelimiterSet(final char[] delimiters) {
        final Set<Integer> delimiterHashSet = new HashSet<Integer>();

        if (delimiters == null || delimiters.length == 0) {
            if (delimiters == null) {
                delimiterHashSet.add(Character.codePointAt(new char[]{' '}, 0));
            }
            return delimiterHashSet;
        }

        for (int index = 0; index < delimiters.length; index++) {
            // Stored as code points to match the codePointAt reads in capitalize. A duplicate
            // delimiter collapses into one set entry.
            delimiterHashSet.add(Character.codePointAt(delimiters, index));
        }
        return delimiterHashSet;
    }
}
