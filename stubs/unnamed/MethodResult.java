// Stand-in for the Flutter engine's method-call result: the engine is not served by any registry here.
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
