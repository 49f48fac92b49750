/*
 * A target that a suspend call can emit values into, passing its continuation along.
 */
package unnamed;

public interface Repository {
    /**
     * Returns CoroutineSingletons.COROUTINE_SUSPENDED when the emit suspends.
     */
    Object emit(Continuation continuation, Object value);
}
