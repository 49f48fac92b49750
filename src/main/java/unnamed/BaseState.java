/*
 * An empty abstract base for State implementations; it adds no members.
 */
package unnamed;

public abstract class BaseState implements State {
}
