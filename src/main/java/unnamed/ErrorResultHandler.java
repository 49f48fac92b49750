/*
 * Callback that ignores the cause it is given, resumes the stored target with Unit and returns
 * that same Unit.
 */
package unnamed;

public final class ErrorResultHandler implements Function1 {
    public final ResumeTarget target;

    public ErrorResultHandler(ResumeTarget target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object cause) {
        UnitValue result = UnitValue.INSTANCE;
        this.target.resume(result);
        return result;
    }
}
