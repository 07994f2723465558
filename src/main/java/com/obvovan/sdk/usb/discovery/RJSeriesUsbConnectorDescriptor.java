/*
 * Describes one attached USB device as an RJ print target for discovery listeners and turns it
 * into an RJSeriesUsbConnector on request. The model name is stored once at construction as an
 * octet value. getModelName reads it back, and createConnector passes it to both RJModel.from and
 * the new RJPrinter. Equality and hash code rest on the USB device id, so descriptors built on
 * different discovery polls for the same device compare equal.
 */
package com.obvovan.sdk.usb.discovery;

import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.support.annotation.Nullable;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;
import com.obvovan.sdk.usb.RJSeriesUsbConnector;

public class RJSeriesUsbConnectorDescriptor extends ConnectorDescriptor {

    private UsbDevice usbDevice;

    public RJSeriesUsbConnectorDescriptor(UsbDevice usbDevice){
        this.usbDevice = usbDevice;
        // From API level 21 the device's product name is stored. Older levels lack that call, so a
        // fixed label is stored instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(usbDevice.getProductName()));
        } else {
            setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets("RJ-Printer"));
        }
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        // countrySpec is not used; the stored model name alone picks the printer model.
        String modelName = getModelName();
        RJModel model = RJModel.from(modelName);
        RJPrinter printer = new RJPrinter(modelName, model);
        return new RJSeriesUsbConnector(printer);
    }

    @Override
    public String getModelName() {
        AsnObject modelName = getConnectorValue(DeviceQueryKey.ModelName);
        // If the stored value is absent or not an octet value, null is returned.
        if (modelName instanceof AsnOctets) {
            return ((AsnOctets) modelName).getValue();
        }
        return null;
    }

    @Override
    public boolean support(Function function) {
        return function == Function.Print;
    }

    @Override
    public String getDescriptorIdentifier() {
        return null;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass())
            return false;

        RJSeriesUsbConnectorDescriptor that = (RJSeriesUsbConnectorDescriptor) o;

        // Two descriptors without a device are equal. Otherwise only device ids are compared, so
        // ids 1003 and 1003 match even for distinct UsbDevice objects.
        if (usbDevice == null) {
            return that.usbDevice == null;
        } else {
            return getDeviceId() == that.getDeviceId();
        }
    }

    int getDeviceId() {
        return usbDevice.getDeviceId();
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the device id, or 0 when there is no device.
        if (usbDevice != null) {
            return getDeviceId();
        }
        return 0;
    }
}
