// Stand-in for the Flutter engine's reply to one channel call: the engine is not served by any registry here.
package unnamed;

public interface ChannelReply extends MethodResult {
    void notImplemented();
}
