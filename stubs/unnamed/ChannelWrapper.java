// Stand-in for the Flutter engine's method channel: the engine is not served by any registry here.
package unnamed;

public final class ChannelWrapper {
    public interface Handler {
        void onMethodCall(ChannelCall call, ChannelReply reply);
    }

    public final BinaryMessenger messenger;
    public final String name;

    public ChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(Handler handler) {
        messenger.handlers.put(name, handler);
    }

    // There is no Dart side here: the call is kept for the Dart side to read, and the callback is not answered.
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.sentToDart.add(new BinaryMessenger.Sent(name, new ChannelCall(method, arguments)));
    }
}
