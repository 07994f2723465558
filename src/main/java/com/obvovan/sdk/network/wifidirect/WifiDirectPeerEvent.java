package com.obvovan.sdk.network.wifidirect;

/**
 * Events that WifiDirectControl hands from the Wi-Fi P2P broadcasts to its peer event listeners.
 */
public enum WifiDirectPeerEvent {
    PEERS_CHANGED,
    CONNECTION_SUCCESSED,
    /**
     * Sent for a FAILED state or a rejected connect, never for a plain disconnection.
     */
    CONNECTION_FAILED
}
