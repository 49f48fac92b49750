// Stand-in for the Flutter engine: the engine is not served by any registry here.
package unnamed;

public final class FlutterEngineConfig {
    public final MessengerHolder dartExecutor = new MessengerHolder();
}
