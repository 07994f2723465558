package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.DeviceModelType;

import java.io.Serializable;

/**
 * The printer part of a device: its kind, its page description language and what it accepts.
 */
public class Printer implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fields start null until the connector fills them.
     */
    public PrinterModelType modelType;

    public PrinterPDL printerPDL;

    public PrintCapabilities capabilities;

    public DeviceModelType deviceModel;
}
