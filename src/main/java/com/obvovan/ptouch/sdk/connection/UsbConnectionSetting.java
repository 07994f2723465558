package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterSpec;

/**
 * USB link settings: the model's spec (its product id), the device found at open, and the
 * UsbManager set through Printer.getUsbDevice.
 */
public class UsbConnectionSetting {

    /**
     * Static, so one manager serves every USB setting. It stays null until setUsbManager is
     * called.
     */
    private static UsbManager mUsbManager;

    /**
     * Not final: it stays null until a device is found at open.
     */
    UsbDevice mDevice;
    final PrinterSpec mSpec;

    public UsbConnectionSetting(PrinterSpec spec) {
        mSpec = spec;
    }

    public static void setUsbManager(UsbManager usbManager) {
        mUsbManager = usbManager;
    }

    static UsbManager getUsbManager() {
        return mUsbManager;
    }
}
