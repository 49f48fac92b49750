package unnamed;

/**
 * The activity's companion object; it holds no state.
 */
public final class MainActivityCompanion {
}
