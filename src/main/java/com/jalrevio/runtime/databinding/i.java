package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.xmhx2.helper.R;

/**
 * View binding of layout dialog_second_floor, written by hand as the build would make it.
 */
public final class i {
    private final FrameLayout rootView;
    /** Container of the JS view. */
    public final RelativeLayout b;
    /** Loading progress. */
    public final ProgressBar c;
    /** Message, such as the load failure. */
    public final TextView d;

    private i(FrameLayout root) {
        rootView = root;
        b = root.findViewById(R.id.js_container);
        c = root.findViewById(R.id.loading);
        d = root.findViewById(R.id.message);
    }

    public FrameLayout b() {
        return rootView;
    }

    public static i c(LayoutInflater inflater) {
        return new i((FrameLayout) inflater.inflate(R.layout.dialog_second_floor, null, false));
    }
}
