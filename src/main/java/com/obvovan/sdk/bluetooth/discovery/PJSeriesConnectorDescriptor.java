/*
 * Describes one bonded Bluetooth device as a candidate that supports printing only. The device
 * name is stored as the model name when the descriptor is built. createConnector turns the
 * descriptor into a PJSeriesConnector when PJModel.from recognizes the adapter, device and name.
 * equals, hashCode and getDescriptorIdentifier all use the device's Bluetooth address, which lets
 * discovery lists drop duplicates of the same device.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;

public class PJSeriesConnectorDescriptor extends ConnectorDescriptor {
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;

    public PJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        mBluetoothAdapter = adapter;
        mBluetoothDevice = device;
        // The name goes into the shared connector-value map, and getModelName reads it back from
        // there rather than from the device.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(mBluetoothDevice.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        PJModel model = PJModel.from(mBluetoothAdapter, mBluetoothDevice, modelName);

        // An unrecognized model yields null, so callers must check the result before use.
        if (model != PJModel.Undefined) {
            String id = mBluetoothDevice.getAddress();
            PJPrinter device = new PJPrinter(modelName, model);

            return new PJSeriesConnector(id, device);
        }

        return null;
    }

    public String getDescriptorIdentifier() {
        return mBluetoothDevice.getAddress();
    }

    public String getModelName() {
        AsnObject value = getConnectorValue(DeviceQueryKey.ModelName);
        if (value instanceof AsnOctets) {
            return ((AsnOctets) value).getValue();
        }

        // Reached when ModelName holds no AsnOctets value, so callers get a fixed name instead of
        // null.
        return "PocketJet";
    }

    public boolean support(Function function) {
        return function == Function.Print;

    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }

        PJSeriesConnectorDescriptor other = (PJSeriesConnectorDescriptor) o;
        if (mBluetoothDevice == null) {
            return other.mBluetoothDevice == null;
        }

        // Two descriptors with the same address are equal even when they hold different
        // BluetoothDevice objects.
        return mBluetoothDevice.getAddress().equals(other.mBluetoothDevice.getAddress());
    }

    public int hashCode() {
        if (mBluetoothDevice == null) {
            return 0;
        }

        String address = mBluetoothDevice.getAddress();
        // Agrees with equals by hashing the address; a missing device or address hashes to 0.
        return (address != null) ? address.hashCode() : 0;
    }
}
