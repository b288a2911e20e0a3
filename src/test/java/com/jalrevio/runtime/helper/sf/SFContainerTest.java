/*
 * Drives the second floor dialog through showing, loading, failing, keys, focus and closing, and
 * checks the view, visibility, slide and JS-side events at each step. Events are read back from
 * the log lines EsProxy writes. Most tests launch MainActivity, which opens a dialog of its own
 * that is fetched here through ShadowDialog.
 */
package com.jalrevio.runtime.helper.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.runtime.MainActivity;

import eskit.sdk.core.jsview.c;

import net.xmhx2.helper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SFContainerTest {

    @Before
    public void forgetCachedView() {
        JsViewHelper.get().reset();
    }

    /**
     * Each log line holds sendNativeEventAll, the event and its data, split by spaces, so field 1
     * is the event name, e.g. second_floor_open.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EsProxy")) {
            events.add(item.msg.split(" ")[1]);
        }
        return events;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The second floor of a started app, opened once the JS view has loaded. */
    private static SFContainer openFromStart() {
        // The 100 ms idle covers the posted load answer and the dialog's wait for it, before
        // callers dismiss the dialog or press keys.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return (SFContainer) ShadowDialog.getLatestDialog();
    }

    /**
     * The view has already loaded, so a new dialog adds it at once, loading and message stay gone,
     * and the open event is sent. The container starts one screen height above, at -heightPixels,
     * and a 0 ms idle runs the slide to 0.
     */
    @Test
    public void showOnceLoadedAddsJsViewAndSlidesIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        SFContainer sf = new SFContainer(activity);
        sf.show();
        View container = sf.findViewById(R.id.js_container);
        assertSame(container, JsViewHelper.get().getJsView().getParent());
        assertEquals(View.GONE, sf.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, sf.findViewById(R.id.message).getVisibility());
        assertEquals("second_floor_open", events().get(events().size() - 1));
        assertEquals(-sf.getContext().getResources().getDisplayMetrics().heightPixels, container.getTranslationY(), 0);
        idle(0);
        assertEquals(0, container.getTranslationY(), 0);
    }

    /**
     * The view has already arrived by the end of setup, yet the container stays gone until the
     * dialog's delayed check runs within the next 100 ms.
     */
    @Test
    public void showWhileLoadingPollsThenOpens() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SFContainer sf = (SFContainer) ShadowDialog.getLatestDialog();
        assertTrue(sf.isShowing());
        assertTrue(JsViewHelper.get().isLoadSuccess());
        assertEquals(View.GONE, sf.findViewById(R.id.js_container).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, sf.findViewById(R.id.js_container).getVisibility());
        assertTrue(events().contains("second_floor_open"));
    }

    /**
     * Only create runs, and the activity's views are released before the looper idles, so the
     * pending load answers null. The dialog then shows the failure message, closes, and sends only
     * stop then close.
     */
    @Test
    public void failedLoadShowsMessageAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        SFContainer sf = (SFContainer) ShadowDialog.getLatestDialog();
        c.h().f(activity);
        idle(100);
        assertEquals("加载失败，请稍后重试", ((TextView) sf.findViewById(R.id.message)).getText().toString());
        assertFalse(sf.isShowing());
        assertEquals(List.of("second_floor_stop", "second_floor_close"), events());
    }

    /**
     * Dismiss first plays a slide-out, so the dialog still shows until the looper idles.
     */
    @Test
    public void dismissSlidesOutThenCloses() {
        SFContainer sf = openFromStart();
        sf.dismiss();
        assertTrue(sf.isShowing());
        idle(0);
        assertFalse(sf.isShowing());
        assertTrue(events().contains("second_floor_close"));
    }

    /**
     * Both the down and the up of BACK reach the JS view's listener, and the dialog still closes
     * once the slide-out runs.
     */
    @Test
    public void keysReachJsViewAndDialog() {
        SFContainer sf = openFromStart();
        List<Integer> jsKeys = new ArrayList<>();
        JsViewHelper.get().getJsView().setOnKeyListener((v, keyCode, event) -> jsKeys.add(keyCode));
        sf.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sf.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, jsKeys.size());
        idle(0);
        assertFalse(sf.isShowing());
    }

    /**
     * Destroying the host closes the dialog with no idle and resets the helper; idling 100 ms
     * afterwards adds no open event, so the pending check was dropped.
     */
    @Test
    public void hostDestroyedClosesAtOnceResetsAndDropsPoll() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SFContainer sf = (SFContainer) ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(sf.isShowing());
        assertNull(JsViewHelper.get().getJsView());
        assertFalse(JsViewHelper.get().isLoadSuccess());
        idle(100);
        assertEquals(List.of("second_floor_stop", "second_floor_close"), events());
    }

    /**
     * A dialog that was never shown still resets the helper when its host is destroyed.
     */
    @Test
    public void hostDestroyedBeforeShowStillResets() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new SFContainer(controller.get());
        controller.pause().stop().destroy();
        assertNull(JsViewHelper.get().getJsView());
    }

    /**
     * A plain Activity is not a lifecycle owner, so the constructor can only log an error under
     * tag L; dismiss still works without it.
     */
    @Test
    public void contextWithoutLifecycleLogsAndStillDismisses() {
        SFContainer sf = new SFContainer(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(ShadowLog.getLogsForTag("L").get(0).msg.contains("can not auto dismiss"));
        sf.show();
        sf.dismiss();
        idle(0);
        assertFalse(sf.isShowing());
    }

    /**
     * Focus loss and gain map to pause and resume. A dismiss sends stop then close and takes the
     * view out of its container for the next show.
     */
    @Test
    public void focusAndDetachReachJsSide() {
        SFContainer sf = openFromStart();
        sf.onWindowFocusChanged(false);
        sf.onWindowFocusChanged(true);
        sf.dismiss();
        idle(0);
        List<String> events = events();
        assertEquals(List.of("second_floor_pause", "second_floor_resume", "second_floor_stop", "second_floor_close"),
                events.subList(events.size() - 4, events.size()));
        assertNull(JsViewHelper.get().getJsView().getParent());
    }
}
