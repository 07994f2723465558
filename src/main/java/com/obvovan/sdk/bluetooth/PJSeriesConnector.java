/*
 * Ties one Bluetooth printer's MAC address to its PJPrinter so the SDK can treat the pair as a
 * connector. queryInterface returns this object for three interface names. submit binds a Job to
 * it and then commits the job. validate checks that the address is still among the bonded devices
 * that PJSeriesConnectorDiscovery reports. The address and printer are set once, in the
 * constructor.
 */
package com.obvovan.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.PJPrinter;

import java.util.List;

public class PJSeriesConnector implements IConnector, IPJPrinter {
    private static final long serialVersionUID = -6036285400367515703L;

    private PJPrinter mDevice;
    private String mMacAddress;

    public PJSeriesConnector(String macAddress, PJPrinter device) {
        mMacAddress = macAddress;
        mDevice = device;
    }

    public IUnknown queryInterface(String siid) {
        // Names must match exactly, including case, so "ipjprinter" gets null, as does any name
        // not listed.
        if ("IConnector".equals(siid) || "IUnknown".equals(siid) || "IPJPrinter".equals(siid)) {
            return this;
        }
        return null;
    }

    public Device getDevice() {
        return mDevice;
    }

    public PJPrinter getPJPrinter() {
        return mDevice;
    }

    public Job.JobState submit(Job job) {
        // Binding comes first; if it fails, commit is never called and the job gets
        // ErrorJobConnectionFailure.
        boolean bind = job.bind(this);
        if (!bind) {
            return Job.JobState.ErrorJobConnectionFailure;
        }

        return job.commit();
    }

    /**
     * ConnectorIdentifier
     */
    public Object getConnectorIdentifier() {
        return mMacAddress;
    }

    public boolean validate() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Checked here because the discovery constructor throws InvalidParameterException for a
        // null or disabled adapter.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }

        PJSeriesConnectorDiscovery discovery = new PJSeriesConnectorDiscovery(adapter);
        List<ConnectorDescriptor> discover = discovery.discover();

        for (ConnectorDescriptor descriptor : Tool.emptyIfNull(discover)) {
            // A match needs only the address in the bonded list; the model is not checked again.
            if (mMacAddress.equals(descriptor.getDescriptorIdentifier())) {
                return true;
            }
        }

        return false;
    }
}
