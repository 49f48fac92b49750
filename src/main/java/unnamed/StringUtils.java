/*
 * Plain string checks: blankness, containment, prefix and indexed search, all case-sensitive
 * unless indexOf is asked otherwise.
 */
package unnamed;

public final class StringUtils {
    /**
     * True when every character is whitespace, so an empty string is blank too.
     */
    public static boolean isBlank(CharSequence text) {
        for (int index = 0; index < text.length(); index++) {
            char current = text.charAt(index);
            // Both checks count, so a no-break space, which only isSpaceChar accepts, still reads
            // as blank.
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String text, String other) {
        // Searches case-sensitively from index 0; an empty other is always contained.
        return indexOf(text, other, 0, false) >= 0;
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    /**
     * The first index at or after start where other stands in text, or -1.
     */
    public static int indexOf(String text, String other, int start, boolean ignoreCase) {
        // The bound stops the window at the last place where other fits; for "abcab" and "ab" from
        // 1, the search returns 3.
        for (int index = Math.max(start, 0); index <= text.length() - other.length(); index++) {
            if (text.regionMatches(ignoreCase, index, other, 0, other.length())) {
                return index;
            }
        }
        return -1;
    }
}
