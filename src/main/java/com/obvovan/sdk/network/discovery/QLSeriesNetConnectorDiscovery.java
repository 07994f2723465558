package com.obvovan.sdk.network.discovery;

import java.util.Arrays;
import java.util.List;

/**
 * Broadcast search for QL printers whose model name contains one of the given models.
 */
public class QLSeriesNetConnectorDiscovery extends NetworkConnectorDiscovery {

    private final List<String> mModels;

    public QLSeriesNetConnectorDiscovery(String[] models) {
        super();
        // Arrays.asList wraps the caller's array, so the filter has a fixed size and shows later
        // changes the caller makes to that array.
        mModels = Arrays.asList(models);
    }

    @Override
    protected NetworkConnectorDescriptor createWifiConnectorDescriptor(String ipAddress) {
        return new QLSeriesNetConnectorDescriptor(ipAddress);
    }

    @Override
    protected List<String> getInitialDeviceFilter() {
        return mModels;
    }
}
