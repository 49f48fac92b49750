/*
 * Walks a string piece by piece between delimiter matches. Each range is computed only when
 * hasNext is asked and is held in next until next() takes it.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Gives the range of each piece in turn. An empty delimiter matches at every index, and the search
 * then moves on by one so that it ends.
 */
public final class RangeIterator implements Iterator<MatchRange> {
    public final DelimitedRanges ranges;
    private int pieceStart = 0;
    private int searchIndex = 0;
    private MatchRange next;

    public RangeIterator(DelimitedRanges ranges) {
        this.ranges = ranges;
    }

    @Override
    public boolean hasNext() {
        // A searchIndex of -1 means the last piece, which runs to the end of input, has already
        // been given.
        if (next == null && searchIndex >= 0) {
            String input = ranges.input;
            int[] match = searchIndex > input.length() ? null : ranges.matcher.find(input, searchIndex);
            if (match == null) {
                next = new MatchRange(pieceStart, input.length() - 1);
                searchIndex = -1;
            } else {
                // For "a,b" with "," this gives (0,0), sets pieceStart to 2, and then gives the
                // tail (2,2); "a," ends with the empty piece (2,1).
                next = new MatchRange(pieceStart, match[0] - 1);
                pieceStart = match[0] + match[1];
                searchIndex = pieceStart + (match[1] == 0 ? 1 : 0);
            }
        }
        return next != null;
    }

    @Override
    public MatchRange next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        MatchRange range = next;
        next = null;
        return range;
    }
}
