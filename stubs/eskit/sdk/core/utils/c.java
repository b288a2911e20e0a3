package eskit.sdk.core.utils;

import androidx.lifecycle.l;

/**
 * Stand-in for the default bodies of the lifecycle observer d (obfuscated c), one a step: a
 * onCreate, b onDestroy, c onPause, d onResume, e onStart, f onStop. Each does nothing.
 */
public final class c {
    public static void a(d observer, l owner) {
    }

    public static void b(d observer, l owner) {
    }

    public static void c(d observer, l owner) {
    }

    public static void d(d observer, l owner) {
    }

    public static void e(d observer, l owner) {
    }

    public static void f(d observer, l owner) {
    }
}
