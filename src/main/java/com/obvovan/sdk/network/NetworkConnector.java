package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;

/**
 * A multifunction printer on the network, identified by its IP address. It holds no connection:
 * the job bound in submit connects to the stored address, so a saved connector still prints.
 */
public class NetworkConnector implements IConnector {
    private static final long serialVersionUID = 4526016286215958841L;

    private final String mIpAddress;
    private final Device mDevice;

    public NetworkConnector(String ipAddress, Device device) {
        mIpAddress = ipAddress;
        mDevice = device;
    }

    @Override
    public IUnknown queryInterface(String name) {
        // Answers only for the generic interfaces. The series connectors also answer for their
        // printer interface.
        if ("IUnknown".equals(name) || "IConnector".equals(name)) {
            return this;
        }
        return null;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public Job.JobState submit(Job job) {
        // A job that cannot bind is never committed, and a connection failure is reported instead.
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
        // Always true: no connection is held, so there is nothing to check until a job binds.
        return true;
    }
}
