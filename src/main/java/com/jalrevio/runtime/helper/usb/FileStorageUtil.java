/*
 * Builds the list of storage volumes to show, each a StorageDevice with a path and a display name,
 * and offers size, label and mount-state lookups for a path. getDevices passes over getCHDevices,
 * which returns null, to a reflective getVolumeList scan. That scan picks one local volume by its
 * description text or by matching the external storage path, turns each other volume into a
 * numbered USB entry, and falls back to writable folders under /mnt when nothing was found. Sizes
 * come from StatFs, and label and state lookups use reflection, returning null on failure.
 */
package com.jalrevio.runtime.helper.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import eskit.sdk.core.internal.h;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * DESC: 获取USB设备可用空间以及命名
 * Lists storage volumes for display. At most one local device comes first, and every other
 * volume is named U盘1, U盘2 and so on in list order.
 */
public class FileStorageUtil {
    private final static String TAG = "FileStorageList";

    public static final String U = "U盘";
    /**
     * Fetched in the constructor; getDevices and getUsbState fetch it again if it is null, while
     * getUmsLabel always fetches its own.
     */
    private StorageManager mStorageManager;

    public FileStorageUtil() {
        mStorageManager = (StorageManager) h.k().q().getSystemService(Context.STORAGE_SERVICE);
    }



    @SuppressLint("DefaultLocale")
    public static String getDiskFreeSize(String sPath) {
        // Any failure, such as a path StatFs cannot read, yields an empty string.
        try {

            final StatFs statFs = new StatFs(sPath);
            final long Total = statFs.getBlockCount();
            final long Avail = statFs.getAvailableBlocks();
            final long Block = statFs.getBlockSize();

            // The product is taken in long before the float division, so large disks do not
            // overflow; 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, about 3.81
            // after dividing by 1024 three times.
            final float availableSize = (Avail * Block) / 1024.0f / 1024.0f / 1024.0f;
            final String availableLength = String.format("%.2f", availableSize);

            final float totalSize = (Total * Block) / 1024.0f / 1024.0f / 1024.0f;
            final String totalLength = String.format("%.2f", totalSize);

            // With 2,000,000 total blocks of the same size this returns "3.81G / 7.63G"; the
            // format uses the default locale.
            return availableLength + "G / " + totalLength + "G";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取盘大小
     *
     * @param path 路径
     * @return 盘容量，获取失败时候为0
     */
    public static long getDiskSize(String path) {
        try {
            final StatFs statFs = new StatFs(path);
            final long Total = statFs.getBlockCount();
            final long Block = statFs.getBlockSize();

            // Bytes, not gigabytes: 2,000,000 blocks of 4096 bytes give 8,192,000,000.
            return Total * Block;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * From API 30 on, uses getDirectory(), and gets null for a volume that is not mounted. Older
     * releases reach the hidden getPath by reflection and get null if that fails.
     */
    private String getPath(StorageVolume volume) {
        String path;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File directory = volume.getDirectory();
            path = directory == null ? null : directory.getAbsolutePath();
        } else {
            try {
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                path = (String) getPath.invoke(volume);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                path = null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                path = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                path = null;
            }
        }

        return path;
    }

    /**
     * 本地SD卡路径
     */
    public static String getSDPath() {
        File sdDir = null;
        String sdcardState = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only or missing card gives null.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null) {
                return sdDir.toString();
            }
        }
        return null;
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName(StorageVolume storageVolume) {
        try {
            String deviceName = null;

            String volumeText = storageVolume.toString();
            if (volumeText.contains("mUserLabel")) {
                // Tokens are split on single spaces, so only the text up to the next space is
                // kept, and the first token containing mUserLabel decides the result.
                String parts[] = volumeText.split(" ");
                for (String str : parts) {
                    if (!str.contains("mUserLabel")) {
                        continue;
                    }
                    // "mUserLabel=Backup" gives Backup; "mUserLabel=" splits to one element
                    // because trailing empty strings are dropped, so deviceName becomes null and
                    // the path-based label is tried.
                    String strs[] = str.split("=");
                    if (strs != null && strs.length > 1) {
                        deviceName = strs[1];
                        break;
                    } else {
                        deviceName = null;
                        break;
                    }
                }
                if (deviceName == null || "".equals(deviceName)) {
                    //如果没有获取到，再用mUserLabel第二种方式获取
                    deviceName = getUmsLabel(getPath(storageVolume));
                    if (deviceName == null && "".equals(deviceName)) {
                        //解析不了 Volume Name 就不显示
                        return null;
                    }
                }
            } else {
                deviceName = getUmsLabel(getPath(storageVolume));
                if (deviceName == null && "".equals(deviceName)) {
                    //解析不了 Volume Name 就不显示
                    return null;
                }
            }
            // May still be null when both sources fail; any exception also gives null.
            return deviceName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取存储设备名和path
     */
    public List<StorageDevice> getDevices() {
        // getCHDevices returns null, so this early return is never taken and the volume scan below
        // always runs.
        List<StorageDevice> chDevices = getCHDevices();
        if (chDevices != null && chDevices.size() > 0) {
            Log.i(TAG , "getCHDevices size is "+chDevices.size());
            return chDevices;
        } else {

            List<StorageDevice> devices = new ArrayList<>();
            try {


                if (mStorageManager == null) {
                    mStorageManager = (StorageManager) h.k().q().getSystemService(Context.STORAGE_SERVICE);
                }
                // getVolumeList is looked up on the runtime class by reflection; a missing method
                // or failed call lands in the catch, which returns the still-empty list.
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                //通过反射获取设备列表，并遍历
                StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(mStorageManager);
                Log.i(TAG,"arrayOfStorageVolume size is "+(volumes == null ? 0 : volumes.length));
                StorageDevice localDevice = null;//本地存储设备
                List<StorageDevice> usbDevices = new ArrayList<StorageDevice>();
                // A null array makes this loop throw, and the catch returns an empty list.
                for (StorageVolume volume : volumes) {

                    Log.i(TAG, "foreach arrayOfStorageVolume : " + volume.toString());
                    // The first volume whose text contains the internal shared storage phrase
                    // becomes the local disk and ends this loop.
                    String volumeText = volume.toString().replace("StorageVolume:", "");
                    Log.i(TAG, "foreach arrayOfStorageVolume : " + volumeText);

                    //本地设备
                    if (volumeText.contains("内部共享存储空间")) {
                        localDevice = new StorageDevice();
                        localDevice.setPath(getPath(volume));
                        localDevice.setDeviceName("本地磁盘");
                        break;
                    }
                }
                Log.i(TAG, "getSDPath = " + getSDPath());
                // Second way to find the local volume: the first one whose path equals the mounted
                // external storage path is named SD卡.
                if (localDevice == null) {
                    Log.i(TAG, "sd = null");
                    for (int i = 0; i < volumes.length; i++) {
                        final StorageVolume volume = volumes[i];
                        String path = getPath(volume);
                        if (!TextUtils.isEmpty(path)) {
                            if (path.equals(getSDPath())) {
                                localDevice = new StorageDevice();
                                localDevice.setPath(getPath(volume));
                                localDevice.setDeviceName("SD卡");
                                break;
                            }
                        }
                    }
                }
                boolean isUSB = true;
                Log.i(TAG, "过滤U盘");

                // i walks every volume while j counts only the entries added, starting at 1; with
                // volumes [local, A, B], A becomes U盘1 and B becomes U盘2.
                for (int i = 0, j = 1; i < volumes.length; i++) {
                    final StorageVolume volume = volumes[i];
                    Log.i(TAG, "localStorageVolume ------- " + getPath(volume));
                    // Reset for each volume; a local entry with a null path makes the equals check
                    // below throw, and the catch returns an empty list because devices is filled
                    // only after this loop.
                    isUSB = true;
                    //通过对比path判断是否为已经过滤过的设备
                    if (localDevice != null)
                        isUSB = !localDevice.getPath().equals(getPath(volume));
                    if (!isUSB) {
                        Log.i(TAG, "isU ------- " + isUSB + " ");
                    }
                    if (isUSB) {
                        // The size is only logged; a volume reporting 0 bytes, such as one StatFs
                        // cannot read, is still listed.
                        long diskSize = getDiskSize(getPath(volume));
                        if (diskSize <= 0) {
                            Log.i(TAG, "getDiskSize is 0 : " + getPath(volume));
                        }

                        StorageDevice usbDevice = new StorageDevice();
                        usbDevice.setPath(getPath(volume));

                        usbDevice.setDeviceName(U + j);
                        usbDevices.add(usbDevice);
                        j++;


                    }
                }
                if (localDevice != null) {
                    devices.add(localDevice);
                }
                devices.addAll(usbDevices);
                Log.i(TAG, "size is " + devices.size());
                for (StorageDevice dev : devices) {
                    Log.i(TAG, "devices path is " + dev.getPath());
                    Log.i(TAG, "devices name is " + dev.getDeviceName());
                }
                // The /mnt fallback entries carry only a path, so their device name stays unset.
                if(devices.size()==0){
                    //没有识别到设备时，直接返回/mnt下的所有目录
                    devices = getDevices1("/mnt",true);
                }
                return devices;
            } catch (Exception e) {
                e.printStackTrace();
                return devices;
            }
        }
    }

    /**
     * Lists readable subdirectories of directoryName as path-only entries; when isContainHide is
     * true, each must also be writable. A missing directory, or one listFiles cannot read, gives
     * an empty list.
     */
    public  List<StorageDevice> getDevices1(String directoryName, boolean isContainHide) {
        List<StorageDevice> devicesList = new ArrayList<>();
        File file = new File(directoryName);
        if (!file.exists()) {
            return devicesList;
        }
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory() && f.exists()) {
                    Log.e("Path", f.getPath());
                    if (f.canRead()) {
                        if (isContainHide) {
                            if (f.canWrite()) {
                                StorageDevice devices = new StorageDevice();
                                devices.setPath(f.getPath());
                                devicesList.add(devices);
                            }
                        } else {
                            StorageDevice devices = new StorageDevice();
                            devices.setPath(f.getPath());
                            devicesList.add(devices);
                        }
                    }
                }
            }
        }
        return devicesList;
    }
    public String getUmsLabel(String path) {
        String label = null;
        StorageManager storageManager = (StorageManager) h.k().q().getSystemService(Context.STORAGE_SERVICE);
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones; any failure leaves label null.
            Method getLabel = storageManager.getClass().getDeclaredMethod("getVolumeLabel", String.class);
            label = (String) getLabel.invoke(storageManager, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != label) {
            Log.d("DeviceManager", "getlabel: " + label + "(" + label.length() + ")");
            // Surrounding whitespace is trimmed and a blank label becomes null, so "  Backup "
            // gives Backup and "   " gives null.
            label = label.trim();
            if (label.equals("")) {
                label = null;
            }
        }
        return label;
    }

    public String getUsbState(String path) {
        if (mStorageManager == null) {
            mStorageManager = (StorageManager) h.k().q().getSystemService(Context.STORAGE_SERVICE);
        }
        String state = null;
        try {
            // Called by reflection; any failure returns null, which isMounted treats as not
            // mounted.
            Method getVolumeState = mStorageManager.getClass().getDeclaredMethod("getVolumeState", String.class);
            state = (String) getVolumeState.invoke(mStorageManager, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    public boolean isMounted(String path){
        String state = getUsbState(path);
        Log.i(TAG,"usb  state is "+state);
        Log.i(TAG,"sdcard path is "+Environment.getExternalStorageDirectory().getPath());
        // Both read-write and read-only mounts count; the constant comes first, so a null state
        // just gives false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static class Holder {
        /**
         * The JVM runs this initializer on first use of Holder, not when FileStorageUtil itself
         * loads.
         */
        public static FileStorageUtil Instance = new FileStorageUtil();
    }

    /**
     * Always returns null; getDevices treats null and an empty list alike.
     */
    @Deprecated
    public List<StorageDevice> getCHDevices() {
        return null;
    }

}
