package unnamed;

/**
 * The continuation a suspend call hands on; its callers only pass it along.
 */
public interface Continuation {
}
