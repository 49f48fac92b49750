/*
 * Lazily holds one helper built by a LazyInitializer, shared across threads.
 */
package unnamed;

/**
 * Runs the initializer once, on the first getValue(), and keeps its value.
 */
public final class SafeLazy implements LazyValue {
    private LazyInitializer initializer;
    private Object value;

    public SafeLazy(LazyInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            // Clearing the initializer marks the value as built, even when it is null;
            // synchronized stops two threads from both running it.
            initializer = null;
        }
        return value;
    }
}
