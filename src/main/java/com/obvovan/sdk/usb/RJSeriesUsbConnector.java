/*
 * Wraps an RJPrinter as a USB connector that a descriptor builds and jobs are submitted to.
 * queryInterface returns this same object for three interface names, and one printer reference
 * serves as both the generic device and the RJ printer.
 */
package com.obvovan.sdk.usb;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.esprint.IRJPrinter;
import com.obvovan.sdk.esprint.RJPrinter;

public class RJSeriesUsbConnector implements IConnector, IRJPrinter {

    private RJPrinter rjPrinter;

    public RJSeriesUsbConnector(RJPrinter rjPrinter){
        this.rjPrinter = rjPrinter;
    }

    @Override
    public Device getDevice() {
        return this.rjPrinter;
    }

    @Override
    public Job.JobState submit(Job job) {
        // commit runs only after bind accepts this connector; if bind refuses, commit is not
        // called and a connection failure is returned.
        if (job.bind(this)) {
            return job.commit();
        }
        return Job.JobState.ErrorJobConnectionFailure;
    }

    @Override
    public RJPrinter getRJPrinter() {
        return this.rjPrinter;
    }

    @Override
    public IUnknown queryInterface(String name) {
        // The literals call equals, so a null name does not throw. Any unlisted name, including
        // null, yields null.
        if ("IUnknown".equals(name)
                || "IConnector".equals(name)
                || "IRJPrinter".equals(name)) {
            return this;
        }
        return null;
    }

    @Override
    public Object getConnectorIdentifier() {
        return "RJ-Printer via USB";
    }

    @Override
    public boolean validate() {
        return true;
    }

}
