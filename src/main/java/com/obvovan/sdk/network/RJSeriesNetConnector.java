package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.IRJPrinter;
import com.obvovan.sdk.esprint.RJPrinter;

/**
 * A RJ printer on the network, identified by its IP address. Its device carries a printer part of
 * type PRINT_MOBILE_RJ, so print settings build a RJ job for it.
 */
public class RJSeriesNetConnector implements IConnector, IRJPrinter {
    private static final long serialVersionUID = 5318012784720153307L;

    private final String mIpAddress;
    private final String mMacAddress;
    private final RJPrinter mDevice;

    public RJSeriesNetConnector(String ipAddress, String macAddress, RJPrinter device) {
        mIpAddress = ipAddress;
        mMacAddress = macAddress;
        mDevice = device;
        mDevice.printer = new Printer();
        mDevice.printer.modelType = PrinterModelType.PRINT_MOBILE_RJ;
        mDevice.printer.capabilities = device.capabilities;
    }

    @Override
    public IUnknown queryInterface(String name) {
        if ("IUnknown".equals(name) || "IConnector".equals(name) || "IRJPrinter".equals(name)) {
            return this;
        }
        return null;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public RJPrinter getRJPrinter() {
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
