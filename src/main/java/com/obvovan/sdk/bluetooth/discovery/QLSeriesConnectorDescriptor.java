package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.QLPrinter;

/**
 * Like the PJ descriptor, except the model is resolved from the name alone and there is no default
 * name.
 */
public class QLSeriesConnectorDescriptor extends ConnectorDescriptor {
    private BluetoothDevice mBluetoothDevice;

    public QLSeriesConnectorDescriptor(BluetoothDevice device) {
        mBluetoothDevice = device;
        // The model name is taken from the device name once, here, so later renames are not seen.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(mBluetoothDevice.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {
        String modelName = getModelName();
        // The name may be null, see getModelName. Undefined yields a null connector, which callers
        // must handle.
        QLModel model = QLModel.from(modelName);

        if (model != QLModel.Undefined) {
            String id = mBluetoothDevice.getAddress();
            QLPrinter device = new QLPrinter(modelName, model);

            return new QLSeriesConnector(id, device);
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

        // Returns null when the stored value is not an AsnOctets, unlike the PJ descriptor's
        // fallback name.
        return null;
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

        QLSeriesConnectorDescriptor other = (QLSeriesConnectorDescriptor) o;
        if (mBluetoothDevice == null) {
            return other.mBluetoothDevice == null;
        }

        // Equality and hashCode use the MAC address only, so descriptors for the same device count
        // as duplicates.
        return mBluetoothDevice.getAddress().equals(other.mBluetoothDevice.getAddress());
    }

    public int hashCode() {
        if (mBluetoothDevice == null) {
            return 0;
        }

        String address = mBluetoothDevice.getAddress();
        return (address != null) ? address.hashCode() : 0;
    }
}
