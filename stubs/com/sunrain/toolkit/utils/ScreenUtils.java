package com.sunrain.toolkit.utils;

import android.content.res.Resources;

/**
 * Small replacement for the toolkit's ScreenUtils, with the one member the app calls.
 */
public final class ScreenUtils {
    /** The display's height in px. */
    public static int getAppScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
