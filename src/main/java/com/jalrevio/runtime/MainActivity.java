/*
 * Shows one text line per storage device, with its name, path and free and total size, as the
 * whole screen, then starts the JS view load and opens the second floor dialog over it.
 */
package com.jalrevio.runtime;

import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.jalrevio.runtime.helper.sf.JsViewHelper;
import com.jalrevio.runtime.helper.sf.SFContainer;
import com.jalrevio.runtime.helper.usb.FileStorageUtil;
import com.jalrevio.runtime.helper.usb.StorageDevice;

import eskit.sdk.core.internal.h;

/**
 * The start: lists the storage devices and opens the second floor over them.
 */
public class MainActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder keeps the application context, not this activity.
        h.k().init(this);
        StringBuilder text = new StringBuilder();
        for (StorageDevice device : FileStorageUtil.Holder.Instance.getDevices()) {
            text.append(device.getDeviceName()).append("  ").append(device.getPath()).append("  ")
                    .append(FileStorageUtil.getDiskFreeSize(device.getPath())).append('\n');
        }
        TextView content = new TextView(this);
        content.setText(text);
        setContentView(content);
        // The load posts its answer to the main looper, so the view is still absent when the
        // dialog is shown on the next line.
        JsViewHelper.get().load(this);
        new SFContainer(this).show();
    }
}
