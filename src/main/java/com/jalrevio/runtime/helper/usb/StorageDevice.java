package com.jalrevio.runtime.helper.usb;

/**
 * A storage device as FileStorageUtil lists it: its path and the name shown for it.
 */
public class StorageDevice {
    private String path;
    private String deviceName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
