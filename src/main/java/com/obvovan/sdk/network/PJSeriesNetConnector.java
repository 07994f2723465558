package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.PJPrinter;

/**
 * A PJ printer on the network, identified by its IP address. Its device carries a printer part of
 * type PRINT_MOBILE_PJ, so print settings build a PJ job for it.
 */
public class PJSeriesNetConnector implements IConnector, IPJPrinter {
    private static final long serialVersionUID = -7741299612098563108L;

    private final String mIpAddress;
    private final String mMacAddress;
    private final PJPrinter mDevice;

    public PJSeriesNetConnector(String ipAddress, String macAddress, PJPrinter device) {
        mIpAddress = ipAddress;
        mMacAddress = macAddress;
        mDevice = device;
        mDevice.printer = new Printer();
        mDevice.printer.modelType = PrinterModelType.PRINT_MOBILE_PJ;
        mDevice.printer.capabilities = device.capabilities;
    }

    @Override
    public IUnknown queryInterface(String name) {
        if ("IUnknown".equals(name) || "IConnector".equals(name) || "IPJPrinter".equals(name)) {
            return this;
        }
        return null;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public PJPrinter getPJPrinter() {
        return mDevice;
    }

    /**
     * The printer's MAC address as "0xaa:bb:cc:dd:ee:ff".
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    @Override
    public Job.JobState submit(Job job) {
        if (!job.bind(this)) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return job.commit();
    }

    @Override
    public Object getConnectorIdentifier() {
        return mIpAddress;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
