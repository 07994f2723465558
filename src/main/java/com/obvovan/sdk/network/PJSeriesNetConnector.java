package com.obvovan.sdk.network;

import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.PJPrinter;

/**
 * A PJ printer on the network, identified by its IP address. Its device carries a printer part of
 * type PRINT_MOBILE_PJ, so print settings build a PJ job for it.
 */
public class PJSeriesNetConnector extends SeriesNetConnector implements IPJPrinter {
    private static final long serialVersionUID = -7741299612098563108L;

    private final PJPrinter mDevice;

    public PJSeriesNetConnector(String ipAddress, String macAddress, PJPrinter device) {
        // The device's own capabilities become its printer part's capabilities, so both fields
        // refer to one object.
        super(ipAddress, macAddress, device, device.capabilities, PrinterModelType.PRINT_MOBILE_PJ, "IPJPrinter");
        mDevice = device;
    }

    @Override
    public PJPrinter getPJPrinter() {
        return mDevice;
    }
}
