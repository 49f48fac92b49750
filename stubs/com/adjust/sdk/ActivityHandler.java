// Stand-in for the attribution SDK's activity handler: the served SDK has no member c0.
package com.adjust.sdk;

public class ActivityHandler {
    public Object attribution;

    public static Object c0(ActivityHandler handler) {
        return handler.attribution;
    }
}
