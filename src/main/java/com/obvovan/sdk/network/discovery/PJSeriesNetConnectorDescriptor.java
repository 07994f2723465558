package com.obvovan.sdk.network.discovery;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.network.PJSeriesNetConnector;

/**
 * A PJ printer at an IP address.
 */
public class PJSeriesNetConnectorDescriptor extends NetworkConnectorDescriptor {

    public PJSeriesNetConnectorDescriptor(String ipAddress) {
        super(ipAddress);
    }

    /**
     * Null when the device did not answer or is no known PJ model.
     */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        PJModel model = PJModel.from(getModelName());
        // Both checks must pass: the device has to report printing, and its model name has to map
        // to a PJ model, because PJPrinter is built from that model.
        if (!support(Function.Print) || model == PJModel.Undefined) {
            return null;
        }
        // The MAC address is passed as the device reported it, with no reformatting, and may be
        // null.
        return new PJSeriesNetConnector(mIpAddress, getStringValue(DeviceQueryKey.InterfaceMacAddress),
                new PJPrinter(getModelName(), model));
    }
}
