package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.Device;

import java.io.Serializable;

/**
 * The way to one chosen device. It is saved to a file with the chosen printer and read back for
 * printing, so it is Serializable.
 */
public interface IConnector extends IUnknown, Serializable {
    Device getDevice();

    Job.JobState submit(Job job);

    /**
     * Typed Object so each connector picks its own id type. The RJ connector gets a MAC address
     * string.
     */
    Object getConnectorIdentifier();

    boolean validate();
}
