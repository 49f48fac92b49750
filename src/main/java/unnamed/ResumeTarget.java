/*
 * Takes the value that a suspended call is resumed with.
 */
package unnamed;

public interface ResumeTarget {
    void resume(Object value);
}
