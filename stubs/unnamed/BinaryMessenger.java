// Stand-in for the Flutter engine's binary messenger: the engine is not served by any registry here.
// It routes the Dart side's calls to each channel's handler and keeps the calls the app sends toward Dart.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryMessenger {
    public static final class Sent {
        public final String channel;
        public final ChannelCall call;

        Sent(String channel, ChannelCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    // What the app answered to one call; answers counts every answer, so a reply answered twice shows.
    public static final class Reply implements ChannelReply {
        public int answers;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answers++;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers++;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            answers++;
            notImplemented = true;
        }
    }

    final Map<String, ChannelWrapper.Handler> handlers = new HashMap<>();
    public final List<Sent> sentToDart = new ArrayList<>();

    // Sends a call from the Dart side; a channel with no handler answers notImplemented, as the engine does.
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ChannelWrapper.Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new ChannelCall(method, arguments), reply);
        }
        return reply;
    }
}
