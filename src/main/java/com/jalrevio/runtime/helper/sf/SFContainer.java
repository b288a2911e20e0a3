/*
 * Full-screen transparent dialog that shows a cached JS view sliding down from above the screen,
 * and slides it back up before closing. show() opens the window, then tryAddJsCacheView polls
 * JsViewHelper every 100 ms on a main-thread handler until loading ends. It then either adds the
 * view and animates it in, or reports failure and dismisses. dismiss() only starts a slide-out,
 * and the real close happens in the animation listener. When the context is an l, the dialog is
 * passed to its lifecycle through a(this), and onDestroy(l) closes it at once and resets
 * JsViewHelper.
 */
package com.jalrevio.runtime.helper.sf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.l;

import com.jalrevio.runtime.databinding.i;
import com.sunrain.toolkit.utils.ScreenUtils;
import com.sunrain.toolkit.utils.log.L;

import eskit.sdk.core.jsview.c;
import eskit.sdk.core.utils.d;
import eskit.sdk.support.core.EsProxy;

import net.xmhx2.helper.R;

public class SFContainer extends Dialog implements d {

    /**
     * Static, so every instance shares it; onDetachedFromWindow clears all of its pending
     * callbacks, which stops the load polling once the window is gone.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Created in onCreate, so it is null until the dialog is first shown; onDestroy checks for
     * that.
     */
    private i binding;

    public SFContainer(Context context) {
        super(context, R.style.TransDialogTheme);
        this.context = context;
        attachLifecycle(context);
    }

    private void attachLifecycle(final Context context) {
        // Any other context gets no lifecycle hook, so nothing closes the dialog automatically; it
        // only logs.
        if (!(context instanceof l)) {
            L.logEF("init context is  not ComponentActivity, can not auto dismiss when activity destroyed");
        } else {
            ((l) context).getLifecycle().a(this);
        }
    }

    private void doAnimation(boolean show) {
        ObjectAnimator objectAnimator;
        int screenHeight = ScreenUtils.getAppScreenHeight();
        if (show) {
            // Slides in from one full screen height above to its resting place; with a 1080 px
            // screen, translationY runs from -1080 to 0 over 200 ms.
            objectAnimator = ObjectAnimator.ofFloat(binding.b, "translationY", -screenHeight, 0);
        } else {
            // With a single value, the animation starts from the current translationY, wherever
            // the view is at that moment.
            objectAnimator = ObjectAnimator.ofFloat(binding.b, "translationY", -screenHeight);
        }
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A second dismiss() within the animation finds the window already closed.
                if (!show && isShowing()) {
                    // Calls through super because this class's dismiss would only start another
                    // slide-out and never close the window.
                    SFContainer.super.dismiss();
                    EsProxy.get().sendNativeEventAll("second_floor_close", null);
                }
            }
        });
        objectAnimator.start();
    }

    private void tryAddJsCacheView() {
        JsViewHelper jsViewHelper = JsViewHelper.get();
        if (jsViewHelper.isLoading()) {
            // Still loading, so retry in 100 ms on the main thread; these posts stop when
            // onDetachedFromWindow clears the handler.
            handler.postDelayed(this::tryAddJsCacheView, 100);
        } else if (!jsViewHelper.isLoadSuccess()) {
            binding.d.setText("加载失败，请稍后重试");
            dismiss();
        } else {
            binding.d.setVisibility(View.GONE);
            binding.c.setVisibility(View.GONE);
            eskit.sdk.core.jsview.b jsView = jsViewHelper.getJsView();
            //添加到布局中
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // binding.b stays hidden from onCreate until the JS view is ready, so none of it shows
            // before content is added.
            binding.b.setVisibility(View.VISIBLE);
            binding.b.addView(jsView, lp);
            EsProxy.get().sendNativeEventAll("second_floor_open", null);
            L.logEF("------------------ show");
            //执行进入动画
            doAnimation(true);
        }
    }

    /**
     * Dismissing never closes the window at once; it closes when the animation ends. Each call
     * starts another slide-out, but only the first to end closes and sends the close event.
     */
    @Override
    public void dismiss() {
        doAnimation(false);
    }

    // 更改按键分发
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (JsViewHelper.get().getJsView() != null) {
            // The helper's result is ignored; the return value always comes from the dialog's own
            // handling, so keys reach both.
            JsViewHelper.get().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding = i.c(LayoutInflater.from(getContext()));
        setCanceledOnTouchOutside(false);
        binding.b.setVisibility(View.GONE);
        setContentView(binding.b());
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().getAttributes().dimAmount = 0.8f;
        // Both window animations are turned off so only the translationY slide is seen.
        this.getWindow().getAttributes().windowAnimations = 0;
        this.getWindow().setWindowAnimations(0);
    }

    @Override
    public void onCreate(@NonNull l owner) {
        // The onCreate through onStop callbacks only forward this dialog and the owner to a
        // matching method of eskit.sdk.core.utils.c.
        eskit.sdk.core.utils.c.a(this, owner);
    }

    @Override
    public void onStart(@NonNull l owner) {
        eskit.sdk.core.utils.c.e(this, owner);
    }

    @Override
    public void onResume(@NonNull l owner) {
        eskit.sdk.core.utils.c.d(this, owner);
    }

    @Override
    public void onPause(@NonNull l owner) {
        eskit.sdk.core.utils.c.c(this, owner);
    }

    @Override
    public void onStop(@NonNull l owner) {
        eskit.sdk.core.utils.c.f(this, owner);
    }

    @Override
    public void onDestroy(@NonNull l owner) {
        // binding is null when the dialog was never shown.
        if (binding != null) {
            binding.b.clearAnimation();
        }
        c.h().f(context);
        JsViewHelper.get().reset();
        // Closes the window at once, with no slide-out, since the owner is being destroyed.
        super.dismiss();
        owner.getLifecycle().c(this);
        eskit.sdk.core.utils.c.b(this, owner);
        EsProxy.get().sendNativeEventAll("second_floor_close", null);
    }

    @Override
    public void show() {
        // super.show runs first because it triggers onCreate on the first show, which creates
        // binding before tryAddJsCacheView uses it.
        super.show();
        tryAddJsCacheView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.logEF("------------------ onDetachedFromWindow");
        JsViewHelper.get().sendStopEvent();
        JsViewHelper.get().onRemoveJsView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes drive the JS view's resume and pause events, so a window taking focus over
        // this dialog pauses it.
        if (hasFocus) {
            L.logEF("------------------ onResume");
            JsViewHelper.get().sendResumeEvent();
        } else {
            L.logEF("------------------ onPause");
            JsViewHelper.get().sendPauseEvent();
        }
    }
}
