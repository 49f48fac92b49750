/*
 * Finds the next delimiter occurrence in a string, for splitting the string into pieces.
 */
package unnamed;

import java.util.List;

public final class DelimiterMatcher {
    public final int kind;
    public final List<String> delimiters;

    public DelimiterMatcher(int kind, List<String> delimiters) {
        this.kind = kind;
        this.delimiters = delimiters;
    }

    /**
     * The first index at or after start where a delimiter stands, and that delimiter's length; the
     * delimiters are tried in order at each index. Null when none is found.
     */
    public int[] find(String input, int start) {
        // The loop runs up to input.length() inclusive, so an empty delimiter can still match at
        // the very end; a negative start counts as 0.
        for (int index = Math.max(start, 0); index <= input.length(); index++) {
            for (String delimiter : delimiters) {
                // An earlier delimiter wins at the same index: with ["a", "ab"] on "xab", find
                // from 0 gives {1, 1}.
                if (input.startsWith(delimiter, index)) {
                    return new int[]{index, delimiter.length()};
                }
            }
        }
        return null;
    }
}
