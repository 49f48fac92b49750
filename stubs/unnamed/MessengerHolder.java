// Stand-in for the Flutter engine's Dart executor: the engine is not served by any registry here.
package unnamed;

public final class MessengerHolder {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
}
