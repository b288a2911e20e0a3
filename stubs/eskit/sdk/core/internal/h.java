package eskit.sdk.core.internal;

import android.content.Context;

/**
 * Stand-in for the ES runtime's context holder (obfuscated h): k() is the one instance, q() the
 * app context, which the start hands it with init.
 */
public class h {
    private static final h INSTANCE = new h();
    private Context context;

    public static h k() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context q() {
        return context;
    }
}
