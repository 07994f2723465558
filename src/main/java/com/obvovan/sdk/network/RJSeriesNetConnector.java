package com.obvovan.sdk.network;

import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.IRJPrinter;
import com.obvovan.sdk.esprint.RJPrinter;

/**
 * A RJ printer on the network, identified by its IP address. Its device carries a printer part of
 * type PRINT_MOBILE_RJ, so print settings build a RJ job for it.
 */
public class RJSeriesNetConnector extends SeriesNetConnector implements IRJPrinter {
    private static final long serialVersionUID = 5318012784720153307L;

    private final RJPrinter mDevice;

    public RJSeriesNetConnector(String ipAddress, String macAddress, RJPrinter device) {
        // The device's own capabilities become its printer part's capabilities, so both fields
        // refer to one object.
        super(ipAddress, macAddress, device, device.capabilities, PrinterModelType.PRINT_MOBILE_RJ, "IRJPrinter");
        mDevice = device;
    }

    @Override
    public RJPrinter getRJPrinter() {
        return mDevice;
    }
}
