package com.sunrain.toolkit.utils.log;

import android.util.Log;

/**
 * Small replacement for the toolkit's logger, with the one member the app calls.
 */
public final class L {
    /** Logs at error level. */
    public static void logEF(String message) {
        Log.e("L", message);
    }
}
