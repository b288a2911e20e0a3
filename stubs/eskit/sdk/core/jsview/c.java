package eskit.sdk.core.jsview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the ES runtime's JS view manager (obfuscated c). The runtime starts a JS app in a
 * new view; here load makes a plain view b. As the runtime does, it answers on the main looper.
 * f(context) releases the views of that context, and a load still pending for it fails.
 */
public class c {
    private static final c INSTANCE = new c();
    private final Map<Context, List<b>> views = new HashMap<>();

    public static c h() {
        return INSTANCE;
    }

    /** Answers with the new view, or with null when the context was released meanwhile. */
    public void load(Context context, Consumer<b> callback) {
        List<b> contextViews = views.computeIfAbsent(context, key -> new ArrayList<>());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (views.get(context) != contextViews) {
                callback.accept(null);
                return;
            }
            b view = new b(context);
            contextViews.add(view);
            callback.accept(view);
        });
    }

    public void f(Context context) {
        views.remove(context);
    }
}
