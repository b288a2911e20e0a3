package com.jalrevio.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.runtime.helper.sf.JsViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: launches MainActivity under Robolectric as a user would, runs the looper on and prints
 * what the screen shows. Not one of the tests; run it with mvn -B -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Screen of MainActivity:\n" + ((TextView) content.getChildAt(0)).getText());
        Dialog secondFloor = ShadowDialog.getLatestDialog();
        System.out.println("Second floor showing: " + secondFloor.isShowing()
                + ", JS view shown in it: " + JsViewHelper.get().getJsView().isShown());
    }
}
