/*
 * A callable that takes one value and the continuation of the suspend call.
 */
package unnamed;

public interface SuspendFunction {
    Object invoke(Object value, Continuation continuation);
}
