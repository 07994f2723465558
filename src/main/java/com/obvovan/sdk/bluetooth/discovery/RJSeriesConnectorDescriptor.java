/*
 * Wraps a bonded Bluetooth device for the RJ discovery. The constructor stores the device name
 * under ModelName, and createConnector turns that name into an RJ model and, when the model is
 * known, into an RJSeriesConnector. equals and hashCode both go by the MAC address, so the
 * discovery's contains checks keep only one descriptor per device.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;

/**
 * One Bluetooth device offered as a possible RJ printer. Its identity is the device's MAC address.
 */
public class RJSeriesConnectorDescriptor extends ConnectorDescriptor {
    private BluetoothDevice mBluetoothDevice;

    /**
     * The adapter is taken like the PJ descriptor's, but the RJ model is known from the name alone.
     */
    public RJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        mBluetoothDevice = device;
        // The name is read once, here. getModelName and createConnector work from this stored
        // copy, and AsnOctets may hold null when the device gives no name.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(mBluetoothDevice.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        // Undefined yields a null connector, which callers must handle.
        RJModel model = RJModel.from(modelName);

        if (model != RJModel.Undefined) {
            // The connector's identifier is the MAC address, the same value
            // getDescriptorIdentifier returns, so the descriptor and its connector name the device
            // alike.
            String id = mBluetoothDevice.getAddress();
            RJPrinter device = new RJPrinter(modelName, model);

            return new RJSeriesConnector(id, device);
        }

        return null;
    }

    public String getDescriptorIdentifier() {
        return mBluetoothDevice.getAddress();
    }

    public String getModelName() {
        AsnObject value = getConnectorValue(DeviceQueryKey.ModelName);
        // The constructor always stores an AsnOctets, so this returns the stored device name,
        // which may itself be null.
        if (value instanceof AsnOctets) {
            return ((AsnOctets) value).getValue();
        }

        return null;
    }

    public boolean support(Function function) {
        // Only printing is offered; Scan, Fax, Phoenix and DeviceStatus are all refused.
        return function == Function.Print;

    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The classes must match exactly, so a subclass descriptor for the same device does not
        // equal this one.
        if (this.getClass() != o.getClass()) {
            return false;
        }

        RJSeriesConnectorDescriptor other = (RJSeriesConnectorDescriptor) o;
        if (mBluetoothDevice == null) {
            return other.mBluetoothDevice == null;
        }

        // Two descriptors for the same MAC address are equal even when their BluetoothDevice
        // objects differ.
        return mBluetoothDevice.getAddress().equals(other.mBluetoothDevice.getAddress());
    }

    public int hashCode() {
        if (mBluetoothDevice == null) {
            return 0;
        }

        String address = mBluetoothDevice.getAddress();
        // Matches equals: the same address gives the same hash, and a missing device or address
        // hashes to 0.
        return (address != null) ? address.hashCode() : 0;
    }
}
