package com.jalrevio.runtime.helper.sf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import eskit.sdk.core.jsview.b;
import eskit.sdk.core.jsview.c;
import eskit.sdk.support.core.EsProxy;

/**
 * Holds the one cached JS view of the second floor and its load state, and hands keys and the
 * resume, pause and stop events on to the JS side.
 */
public class JsViewHelper {
    private static final JsViewHelper INSTANCE = new JsViewHelper();

    private b jsView;
    private boolean loading;

    public static JsViewHelper get() {
        return INSTANCE;
    }

    /** Loads the JS view through the ES runtime, unless it is loading or loaded already. */
    public void load(Context context) {
        if (loading || isLoadSuccess()) {
            return;
        }
        loading = true;
        c.h().load(context, view -> {
            loading = false;
            jsView = view;
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadSuccess() {
        return jsView != null;
    }

    public b getJsView() {
        return jsView;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return jsView != null && jsView.dispatchKeyEvent(event);
    }

    public void sendResumeEvent() {
        EsProxy.get().sendNativeEventAll("second_floor_resume", null);
    }

    public void sendPauseEvent() {
        EsProxy.get().sendNativeEventAll("second_floor_pause", null);
    }

    public void sendStopEvent() {
        EsProxy.get().sendNativeEventAll("second_floor_stop", null);
    }

    /** Takes the view out of its parent, so that the next show can add it again. */
    public void onRemoveJsView() {
        if (jsView != null && jsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) jsView.getParent()).removeView(jsView);
        }
    }

    /** Forgets the view and its load state. */
    public void reset() {
        jsView = null;
        loading = false;
    }
}
