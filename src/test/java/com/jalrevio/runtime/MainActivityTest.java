/*
 * Launches MainActivity over two mounted volumes, then checks the device list it shows and that
 * the second floor opens with the JS view inside its container.
 */
package com.jalrevio.runtime;

import static com.jalrevio.runtime.helper.usb.FileStorageUtilTest.addVolume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.runtime.helper.sf.JsViewHelper;

import net.xmhx2.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchListsDevicesAndOpensSecondFloor() {
        // The helper is a singleton that outlives each test; without the reset, a view cached by
        // an earlier test would make load return early.
        JsViewHelper.get().reset();
        addVolume("/storage/emulated/0", "内部共享存储空间", Environment.MEDIA_MOUNTED);
        addVolume("/storage/usb1", "Kingston", Environment.MEDIA_MOUNTED);
        // With 4096-byte blocks, 5,242,880 blocks come to 20.00G, and 3,000,000 free blocks come
        // to 12,288,000,000 bytes, about 11.44G.
        ShadowStatFs.registerStats("/storage/usb1", 5_242_880, 3_000_000, 3_000_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the load answer posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The internal volume has no registered stats, so both of its sizes read 0.00G.
        assertEquals("本地磁盘  /storage/emulated/0  0.00G / 0.00G\nU盘1  /storage/usb1  11.44G / 20.00G\n",
                ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(ShadowDialog.getLatestDialog().findViewById(R.id.js_container), JsViewHelper.get().getJsView().getParent());
    }
}
