/*
 * Builds an insertion-ordered map from key and value pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    /**
     * Keeps the order the entries are given in; a repeated key keeps the last value.
     */
    public static Map<String, Object> mapOf(Entry[] entries) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Entry entry : entries) {
            // For [("a",1), ("a",2)] the map is {a=2}, and a stays at its first position.
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
