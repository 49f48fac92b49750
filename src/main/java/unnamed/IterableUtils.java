/*
 * Copies a collection into a new ArrayList, keeping its iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IterableUtils {
    /**
     * A new list, so later changes to the source do not show in it.
     */
    public static <T> List<T> toList(Collection<T> collection) {
        return new ArrayList<>(collection);
    }
}
