package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

/**
 * A PJ, RJ or QL printer on the network, identified by its IP address. Its device carries a
 * printer part of the series' model type, so print settings build that series' job for it.
 */
public abstract class SeriesNetConnector implements IConnector {
    private static final long serialVersionUID = 3490213560781208845L;

    private final String mIpAddress;
    private final String mMacAddress;
    private final Device mDevice;
    private final String mPrinterInterface;

    /**
     * Only classes in this package can build it. It replaces any printer part the device already
     * had.
     */
    SeriesNetConnector(String ipAddress, String macAddress, Device device, PrintCapabilities capabilities,
                       PrinterModelType modelType, String printerInterface) {
        mIpAddress = ipAddress;
        mMacAddress = macAddress;
        mDevice = device;
        mPrinterInterface = printerInterface;
        // The model type set here decides which series' job the print settings build for this
        // device.
        mDevice.printer = new Printer();
        mDevice.printer.modelType = modelType;
        mDevice.printer.capabilities = capabilities;
    }

    @Override
    public IUnknown queryInterface(String name) {
        // printerInterface names the series interface, e.g. "IPJPrinter", so queryInterface hands
        // this connector out as that printer.
        if ("IUnknown".equals(name) || "IConnector".equals(name) || mPrinterInterface.equals(name)) {
            return this;
        }
        return null;
    }

    @Override
    public Device getDevice() {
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
        // The IP address identifies the connector. The MAC address is kept only for getMacAddress.
        return mIpAddress;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
