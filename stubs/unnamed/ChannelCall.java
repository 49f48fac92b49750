// Stand-in for the Flutter engine's method call: the engine is not served by any registry here.
package unnamed;

import java.util.Map;

public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // Reads one value of map arguments; null arguments give null.
    public <T> T argument(String key) {
        // Throws on JSONObject arguments, which Flutter's MethodCall reads.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
