/*
 * Groups the callback interfaces of the Wi-Fi Direct classes: a one-time ready signal, found
 * devices with an end of query, the outcome of a connection, and the peer events that
 * WifiDirectControl forwards.
 */
package com.obvovan.sdk.network.wifidirect;

import com.obvovan.sdk.common.IConnector;

/**
 * Callbacks of the Wi-Fi Direct classes.
 */
public class WifiDirectInterface {

    public interface OnWifiP2pReadyListener {
        void onWifiP2pManagerReady();
    }

    public interface OnDeviceQueryListener {
        void onDeviceFound(WifiDirectDeviceInfo deviceInfo);

        void onQueryStopped();
    }

    public interface OnDeviceConnectionListener {
        void onDeviceConnected(IConnector connector);

        void onConnectionFailure();
    }

    public interface IPeerEventListener {
        void onPeerEventNotified(WifiDirectPeerEvent event);
    }
}
