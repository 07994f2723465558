package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;

import java.util.EnumMap;
import java.util.Map;

/**
 * Describes one device found by a discovery. Subclasses store what they learn about the device
 * under a DeviceQueryKey, usually in their constructor, and create the connector on demand.
 */
public abstract class ConnectorDescriptor {

    public enum Function {
        Print,
        Scan,
        Fax,
        Phoenix,
        DeviceStatus
    }

    public enum DeviceQueryKey {
        ModelName,
        InterfaceMacAddress,
        Location,
        WidiMac
    }

    /**
     * EnumMap holds one value per key. Setting a key again replaces the earlier value.
     */
    private final Map<DeviceQueryKey, AsnObject> mValues = new EnumMap<>(DeviceQueryKey.class);

    /**
     * May return null for a device that is not a known model, as the RJ descriptor does.
     */
    public abstract IConnector createConnector(CountrySpec countrySpec);

    public abstract String getModelName();

    public abstract String getDescriptorIdentifier();

    public abstract boolean support(Function function);

    protected void setConnectorValue(DeviceQueryKey key, AsnObject value) {
        // A null value is stored as given and reads back as null, just like a missing key.
        mValues.put(key, value);
    }

    protected AsnObject getConnectorValue(DeviceQueryKey key) {
        return mValues.get(key);
    }

    /**
     * The stored value as text, or null when nothing was stored under the key.
     */
    public String getStringValue(DeviceQueryKey key) {
        AsnObject value = getConnectorValue(key);
        // instanceof is false for null, so a missing key and a non-octets value both give null.
        if (value instanceof AsnOctets) {
            return ((AsnOctets) value).getValue();
        }
        return null;
    }

    /**
     * Devices of this SDK are the maker's own unless a subclass learns another vendor.
     */
    public String getVendorName() {
        return "Brother";
    }
}
