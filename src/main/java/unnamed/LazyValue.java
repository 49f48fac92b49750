/*
 * A value read through getValue; SafeLazy computes it on first use.
 */
package unnamed;

public interface LazyValue {
    Object getValue();
}
