/*
 * An inclusive index range for one piece of split text, in the form RangeIterator yields it.
 */
package unnamed;

/**
 * The indexes first to last, both included; last is first - 1 for an empty piece.
 */
public final class MatchRange {
    public final int first;
    public final int last;

    public MatchRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
