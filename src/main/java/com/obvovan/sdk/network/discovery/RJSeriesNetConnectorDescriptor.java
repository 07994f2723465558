package com.obvovan.sdk.network.discovery;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;
import com.obvovan.sdk.network.RJSeriesNetConnector;

/**
 * A RJ printer at an IP address.
 */
public class RJSeriesNetConnectorDescriptor extends NetworkConnectorDescriptor {

    public RJSeriesNetConnectorDescriptor(String ipAddress) {
        super(ipAddress);
    }

    /**
     * Null when the device did not answer or is no known RJ model.
     */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        RJModel model = RJModel.from(getModelName());
        // Both checks must pass: the device has to report printing, and its model name has to map
        // to an RJ model, because RJPrinter is built from that model.
        if (!support(Function.Print) || model == RJModel.Undefined) {
            return null;
        }
        // The MAC address is passed as the device reported it, with no reformatting, and may be
        // null.
        return new RJSeriesNetConnector(mIpAddress, getStringValue(DeviceQueryKey.InterfaceMacAddress),
                new RJPrinter(getModelName(), model));
    }
}
