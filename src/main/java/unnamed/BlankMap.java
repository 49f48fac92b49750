/*
 * A shared empty map: every lookup misses, and AbstractMap's put is unsupported.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public final class BlankMap extends AbstractMap<Object, Object> {
    public static final BlankMap INSTANCE = new BlankMap();

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
