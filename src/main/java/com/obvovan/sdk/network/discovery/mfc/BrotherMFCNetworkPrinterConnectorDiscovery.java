/*
 * Specializes the base network discovery for one printer family by overriding two hooks: each
 * address the base class reports is wrapped in a BrotherMFCNetworkConnectorDescriptor, and the
 * starting device filter is the static list BrotherMFCNetworkConnectorFilter.Filter. The three
 * static factories only forward to the matching constructor, so the caller chooses whether the
 * base class gets a Context, an address list, or both.
 */
package com.obvovan.sdk.network.discovery.mfc;

import android.content.Context;

import com.obvovan.sdk.network.discovery.NetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.NetworkConnectorDiscovery;

import java.util.List;

/**
 * Discovery for Brother MFC network printers; each found address becomes a
 * BrotherMFCNetworkConnectorDescriptor and the initial filter comes from
 * BrotherMFCNetworkConnectorFilter.
 */
public class BrotherMFCNetworkPrinterConnectorDiscovery extends NetworkConnectorDiscovery {

    public BrotherMFCNetworkPrinterConnectorDiscovery(Context context) {
        super(context);
    }

    public BrotherMFCNetworkPrinterConnectorDiscovery(List<String> ipAddressList) {
        super(ipAddressList);
    }

    public BrotherMFCNetworkPrinterConnectorDiscovery(Context context, List<String> ipAddressList) {
        super(context, ipAddressList);
    }

    /**
     * Passes only the address list, so no Context reaches the base class.
     */
    public static BrotherMFCNetworkPrinterConnectorDiscovery createIpAddressDiscovery(List<String> ipAddress) {
        return new BrotherMFCNetworkPrinterConnectorDiscovery(ipAddress);
    }

    public static BrotherMFCNetworkPrinterConnectorDiscovery createBroadcastDiscovery(Context context) {
        return new BrotherMFCNetworkPrinterConnectorDiscovery(context);
    }

    public static BrotherMFCNetworkPrinterConnectorDiscovery createIpAddressWithBroadcastDiscovery(Context context, List<String> ipAddress) {
        return new BrotherMFCNetworkPrinterConnectorDiscovery(context, ipAddress);
    }

    @Override
    protected NetworkConnectorDescriptor createWifiConnectorDescriptor(String ipAddress) {
        return new BrotherMFCNetworkConnectorDescriptor(ipAddress);
    }

    @Override
    protected List<String> getInitialDeviceFilter() {
        // Returns the static list object itself, so every instance of this class shares it.
        return BrotherMFCNetworkConnectorFilter.Filter;
    }
}
