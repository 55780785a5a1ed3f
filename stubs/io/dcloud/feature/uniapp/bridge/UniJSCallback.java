// Stand-in for the uni-app SDK's UniJSCallback: the runtime's reply to a JavaScript call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
