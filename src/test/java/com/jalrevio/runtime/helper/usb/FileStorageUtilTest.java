/*
 * Tests device listing, disk sizes and mount checks of FileStorageUtil against volumes registered
 * with Robolectric's StorageManager shadow and with StatFs stats. Each test starts the runtime
 * holder with the application and builds a fresh util. The static addVolume helper is also used by
 * MainActivityTest.
 */
package com.jalrevio.runtime.helper.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import eskit.sdk.core.internal.h;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileStorageUtilTest {
    /**
     * Gives getDevices1 a real directory tree that is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileStorageUtil util;

    @Before
    public void startRuntime() {
        // Started before the util is built, as MainActivity does before it lists devices.
        h.k().init(RuntimeEnvironment.getApplication());
        util = new FileStorageUtil();
    }

    /**
     * Public and static so MainActivityTest registers volumes the same way; returns the volume for
     * tests that pass it to getDeviceName.
     */
    public static StorageVolume addVolume(String path, String description, String state) {
        StorageVolume volume = new StorageVolumeBuilder(path, new File(path), description,
                UserHandle.getUserHandleForUid(0), state).setFsUuid(null).build();
        StorageManager manager = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(manager).addStorageVolume(volume);
        return volume;
    }

    /**
     * Renders each device as name, space, path; a null name shows as null.
     */
    private static List<String> namesAndPaths(List<StorageDevice> devices) {
        List<String> out = new ArrayList<>();
        for (StorageDevice device : devices) {
            out.add(device.getDeviceName() + " " + device.getPath());
        }
        return out;
    }

    /**
     * The volumes are registered as USB, internal, USB, yet the list puts the internal volume
     * first and numbers the USB volumes 1 and 2 in their own order.
     */
    @Test
    public void getDevicesPutsLocalFirstAndNumbersTheRest() {
        addVolume("/storage/usb1", "Kingston", Environment.MEDIA_MOUNTED);
        addVolume("/storage/emulated/0", "内部共享存储空间", Environment.MEDIA_MOUNTED);
        addVolume("/storage/usb2", "SanDisk", Environment.MEDIA_MOUNTED);
        assertEquals(List.of("本地磁盘 /storage/emulated/0", "U盘1 /storage/usb1", "U盘2 /storage/usb2"),
                namesAndPaths(util.getDevices()));
        // Adding an unmounted volume leaves the first three entries as they were.
        addVolume("/storage/ejected", "card", Environment.MEDIA_UNMOUNTED);
        assertEquals(List.of("本地磁盘 /storage/emulated/0", "U盘1 /storage/usb1", "U盘2 /storage/usb2"),
                namesAndPaths(util.getDevices()).subList(0, 3));
    }

    /**
     * With no volumes registered, the list equals a scan of the subdirectories of /mnt. Once
     * external storage is mounted at /storage/sdcard, that volume takes the SD name and comes
     * first, and the USB volume is still numbered 1.
     */
    @Test
    public void getDevicesFallsBackToSdCardThenToMnt() {
        assertEquals(namesAndPaths(util.getDevices1("/mnt", true)), namesAndPaths(util.getDevices()));
        addVolume("/storage/usb1", "Kingston", Environment.MEDIA_MOUNTED);
        addVolume("/storage/sdcard", "SD", Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File("/storage/sdcard").toPath());
        assertEquals(List.of("SD卡 /storage/sdcard", "U盘1 /storage/usb1"), namesAndPaths(util.getDevices()));
    }

    /**
     * Folder a is listed and file f is not, with no device name set; a missing directory gives an
     * empty list rather than an error.
     */
    @Test
    public void getDevices1ListsSubdirectoriesOnly() throws Exception {
        File a = tmp.newFolder("a");
        tmp.newFile("f");
        assertEquals(List.of("null " + a.getPath()), namesAndPaths(util.getDevices1(tmp.getRoot().getPath(), false)));
        assertTrue(util.getDevices1(new File(tmp.getRoot(), "missing").getPath(), true).isEmpty());
    }

    /**
     * 5,242,880 blocks × 4096 = 21,474,836,480 bytes = 20.00G, and 3,000,000 × 4096 =
     * 12,288,000,000 bytes ≈ 11.44G free. A null path gives an empty string and 0.
     */
    @Test
    public void diskSizes() {
        ShadowStatFs.registerStats("/storage/usb1", 5_242_880, 3_000_000, 3_000_000);
        assertEquals("11.44G / 20.00G", FileStorageUtil.getDiskFreeSize("/storage/usb1"));
        assertEquals(21_474_836_480L, FileStorageUtil.getDiskSize("/storage/usb1"));
        assertEquals("", FileStorageUtil.getDiskFreeSize(null));
        assertEquals(0L, FileStorageUtil.getDiskSize(null));
    }

    /**
     * Null while external storage is not mounted; once it is mounted, the path of the external
     * storage directory.
     */
    @Test
    public void getSDPathOnlyWhenMounted() {
        assertNull(FileStorageUtil.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File("/storage/sdcard").toPath());
        assertEquals("/storage/sdcard", FileStorageUtil.getSDPath());
    }

    /**
     * The name is the text after mUserLabel= in the volume description. An empty label, or no
     * label at all, gives null, and getUmsLabel has nothing for that path either.
     */
    @Test
    public void deviceNameFromUserLabelElseNull() {
        assertEquals("Kingston", util.getDeviceName(addVolume("/storage/usb1", "usb mUserLabel=Kingston", Environment.MEDIA_MOUNTED)));
        assertNull(util.getDeviceName(addVolume("/storage/usb2", "usb mUserLabel=", Environment.MEDIA_MOUNTED)));
        assertNull(util.getDeviceName(addVolume("/storage/usb3", "SanDisk", Environment.MEDIA_MOUNTED)));
        assertNull(util.getUmsLabel("/storage/usb3"));
    }

    /**
     * Read-only counts as mounted; unmounted and unregistered paths do not.
     */
    @Test
    public void mountedAndReadOnlyCountAsMounted() {
        addVolume("/storage/usb1", "a", Environment.MEDIA_MOUNTED);
        addVolume("/storage/usb2", "b", Environment.MEDIA_MOUNTED_READ_ONLY);
        addVolume("/storage/usb3", "c", Environment.MEDIA_UNMOUNTED);
        assertEquals(Environment.MEDIA_MOUNTED, util.getUsbState("/storage/usb1"));
        assertTrue(util.isMounted("/storage/usb1"));
        assertTrue(util.isMounted("/storage/usb2"));
        assertFalse(util.isMounted("/storage/usb3"));
        assertFalse(util.isMounted("/storage/none"));
    }

    /**
     * The holder's instance sees volumes registered in this test.
     */
    @Test
    public void holderSharesOneInstance() {
        addVolume("/storage/usb1", "Kingston", Environment.MEDIA_MOUNTED);
        assertSame(FileStorageUtil.Holder.Instance, FileStorageUtil.Holder.Instance);
        assertEquals(List.of("U盘1 /storage/usb1"), namesAndPaths(FileStorageUtil.Holder.Instance.getDevices()));
    }
}
