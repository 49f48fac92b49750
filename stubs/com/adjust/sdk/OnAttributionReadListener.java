// Stand-in for the attribution SDK's listener: the served SDK has no member c0, so it is not used.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(Object attribution);
}
