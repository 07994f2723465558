/*
 * Narrows the parent discovery to a single address and keeps only the descriptors whose support
 * check passes for the chosen function, in the order the parent returned them.
 */
package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Probes one address (which may be a broadcast address) for multifunction printers that support
 * the given function.
 */
public class BrotherMFCSpecificFunctionDeviceDiscovery extends BrotherMFCNetworkPrinterConnectorDiscovery {

    private final ConnectorDescriptor.Function mFunction;

    public BrotherMFCSpecificFunctionDeviceDiscovery(String ipAddress, ConnectorDescriptor.Function function) {
        super(Collections.singletonList(ipAddress));
        mFunction = function;
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();
        // The parent's full search runs first and the filtering comes afterwards, so an empty
        // parent result gives an empty list.
        for (ConnectorDescriptor descriptor : super.discover()) {
            if (descriptor.support(mFunction)) {
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }
}
