package com.obvovan.sdk.network.discovery;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.QLPrinter;
import com.obvovan.sdk.network.QLSeriesNetConnector;

/**
 * A QL printer at an IP address.
 */
public class QLSeriesNetConnectorDescriptor extends NetworkConnectorDescriptor {

    public QLSeriesNetConnectorDescriptor(String ipAddress) {
        super(ipAddress);
    }

    /**
     * Null when the device did not answer or is no known QL model.
     */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        QLModel model = QLModel.from(getModelName());
        // Both checks must pass: the device has to report printing, and its model name has to map
        // to a QL model, because QLPrinter is built from that model.
        if (!support(Function.Print) || model == QLModel.Undefined) {
            return null;
        }
        // The MAC address is passed as the device reported it, with no reformatting, and may be
        // null.
        return new QLSeriesNetConnector(mIpAddress, getStringValue(DeviceQueryKey.InterfaceMacAddress),
                new QLPrinter(getModelName(), model));
    }
}
