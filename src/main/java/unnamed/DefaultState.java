/*
 * Concrete BaseState that adds nothing to the base constructor.
 */
package unnamed;

public final class DefaultState extends BaseState {
    public DefaultState() {
        super();
    }
}
