package com.obvovan.sdk.network;

import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.IQLPrinter;
import com.obvovan.sdk.esprint.QLPrinter;

/**
 * A QL printer on the network, identified by its IP address. Its device carries a printer part of
 * type PRINT_MOBILE_QL, so print settings build a QL job for it.
 */
public class QLSeriesNetConnector extends SeriesNetConnector implements IQLPrinter {
    private static final long serialVersionUID = -2871641187394061412L;

    private final QLPrinter mDevice;

    public QLSeriesNetConnector(String ipAddress, String macAddress, QLPrinter device) {
        // The device's own capabilities become its printer part's capabilities, so both fields
        // refer to one object.
        super(ipAddress, macAddress, device, device.capabilities, PrinterModelType.PRINT_MOBILE_QL, "IQLPrinter");
        mDevice = device;
    }

    @Override
    public QLPrinter getQLPrinter() {
        return mDevice;
    }
}
