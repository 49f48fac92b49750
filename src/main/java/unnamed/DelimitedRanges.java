/*
 * Holds the text and the matcher that RangeSequence and RangeIterator split it with; it does no
 * work itself.
 */
package unnamed;

/**
 * The pieces of input between the delimiters that matcher finds.
 */
public final class DelimitedRanges {
    public final String input;
    public final DelimiterMatcher matcher;

    public DelimitedRanges(String input, DelimiterMatcher matcher) {
        this.input = input;
        this.matcher = matcher;
    }
}
