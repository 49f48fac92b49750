/*
 * The single marker that a suspending call returns in place of its result.
 */
package unnamed;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
