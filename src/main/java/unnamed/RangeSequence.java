/*
 * Makes the split ranges iterable; each loop gets a fresh RangeIterator, so every pass starts from
 * the beginning.
 */
package unnamed;

import java.util.Iterator;

public final class RangeSequence implements Iterable<MatchRange> {
    public final DelimitedRanges ranges;

    public RangeSequence(DelimitedRanges ranges) {
        this.ranges = ranges;
    }

    @Override
    public Iterator<MatchRange> iterator() {
        return new RangeIterator(ranges);
    }
}
