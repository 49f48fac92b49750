/*
 * A key and value pair, in the form MapUtils.mapOf takes them.
 */
package unnamed;

public final class Entry {
    public final String key;
    public final Object value;

    public Entry(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
