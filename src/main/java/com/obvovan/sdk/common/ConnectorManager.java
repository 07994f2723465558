package com.obvovan.sdk.common;

import java.util.List;

/**
 * A discovery of one kind of device. startDiscover reports each device found to the listener until
 * stopDiscover; discover lists the devices found at once.
 */
public abstract class ConnectorManager {

    /**
     * The RJ discovery calls onDiscover from a pool thread, so a listener cannot assume the
     * caller's thread.
     */
    public interface OnDiscoverConnectorListener {
        void onDiscover(ConnectorDescriptor descriptor);
    }

    public abstract void startDiscover(OnDiscoverConnectorListener listener);

    public abstract void stopDiscover();

    public abstract List<ConnectorDescriptor> discover();
}
