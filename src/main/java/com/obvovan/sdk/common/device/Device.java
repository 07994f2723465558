package com.obvovan.sdk.common.device;

import com.obvovan.sdk.common.device.printer.Printer;

import java.io.Serializable;

/**
 * A device as its connector knows it. Mobile printers over Bluetooth or USB have no printer part.
 */
public class Device implements Serializable {
    /**
     * Fixed version ids, since a device is saved with its connector and read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The device's management version; 3 and up is the current generation.
     */
    public static class Phoenix implements Serializable {
        private static final long serialVersionUID = 1L;

        public int version;
    }

    public String modelName;

    /**
     * Null for mobile printers over Bluetooth or USB, so check it before reading capabilities.
     */
    public Printer printer;

    public Phoenix phoenix;

    public String macaddress;

    public Device() {
    }
}
