/*
 * The single no-result value; it prints as kotlin.Unit.
 */
package unnamed;

public enum UnitValue {
    INSTANCE;

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
