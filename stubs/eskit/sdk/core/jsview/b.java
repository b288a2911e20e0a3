package eskit.sdk.core.jsview;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ES runtime's JS view (obfuscated b). The runtime renders a JS app in it; here it
 * is a plain view with a solid background, so that it shows.
 */
public class b extends View {
    public b(Context context) {
        super(context);
        setBackgroundColor(0xFF1E3A5F);
    }
}
