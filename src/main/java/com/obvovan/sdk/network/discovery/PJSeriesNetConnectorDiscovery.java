package com.obvovan.sdk.network.discovery;

import java.util.Arrays;
import java.util.List;

/**
 * Broadcast search for PJ printers whose model name contains one of the given models.
 */
public class PJSeriesNetConnectorDiscovery extends NetworkConnectorDiscovery {

    private final List<String> mModels;

    public PJSeriesNetConnectorDiscovery(String[] models) {
        super();
        // Arrays.asList wraps the caller's array, so the filter has a fixed size and shows later
        // changes the caller makes to that array.
        mModels = Arrays.asList(models);
    }

    @Override
    protected NetworkConnectorDescriptor createWifiConnectorDescriptor(String ipAddress) {
        return new PJSeriesNetConnectorDescriptor(ipAddress);
    }

    @Override
    protected List<String> getInitialDeviceFilter() {
        return mModels;
    }
}
