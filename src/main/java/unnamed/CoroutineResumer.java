/*
 * Adapts a Repository to a suspend function: invoking it emits the value through the repository
 * with the given continuation.
 */
package unnamed;

public final class CoroutineResumer implements SuspendFunction {
    public final Repository flow;

    public CoroutineResumer(Repository flow) {
        this.flow = flow;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        var result = flow.emit(continuation, value);
        // The suspension marker is passed back so the caller suspends; any other result from emit
        // becomes Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return UnitValue.INSTANCE;
        }
    }
}
