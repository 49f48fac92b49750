/*
 * A shared, empty, read-only random-access list that rejects every index.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class BlankList extends AbstractList<Object> implements RandomAccess {
    public static final BlankList INSTANCE = new BlankList();

    @Override
    public Object get(int index) {
        // Any index fails, 0 included, because size is always 0.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
