package eskit.sdk.support.core;

import android.util.Log;

/**
 * Stand-in for the ES runtime's proxy. The runtime hands a native event to every running JS app;
 * with no JS engine here, sendNativeEventAll logs the event.
 */
public class EsProxy {
    private static final EsProxy INSTANCE = new EsProxy();

    public static EsProxy get() {
        return INSTANCE;
    }

    public void sendNativeEventAll(String event, Object data) {
        Log.i("EsProxy", "sendNativeEventAll " + event + " " + data);
    }
}
