/*
 * Ties one Bluetooth printer's MAC address to its RJPrinter so the SDK can treat the pair as a
 * connector. queryInterface returns this object for three interface names. submit binds a Job to
 * it and then commits the job. validate checks that the address is still among the bonded devices
 * that RJSeriesConnectorDiscovery reports. The address and printer are set once, in the
 * constructor.
 */
package com.obvovan.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.esprint.IRJPrinter;
import com.obvovan.sdk.esprint.RJPrinter;

import java.util.List;

public class RJSeriesConnector implements IConnector, IRJPrinter {
    private static final long serialVersionUID = -410209343984571544L;

    private RJPrinter mDevice;
    private String mMacAddress;

    public RJSeriesConnector(String macAddress, RJPrinter device) {
        mMacAddress = macAddress;
        mDevice = device;
    }

    public IUnknown queryInterface(String siid) {
        // Names must match exactly, including case, so "irjprinter" gets null, as does any name
        // not listed.
        if ("IConnector".equals(siid) || "IUnknown".equals(siid) || "IRJPrinter".equals(siid)) {
            return this;
        }
        return null;
    }

    public Device getDevice() {
        return mDevice;
    }

    public RJPrinter getRJPrinter() {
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

        RJSeriesConnectorDiscovery discovery = new RJSeriesConnectorDiscovery(adapter);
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
