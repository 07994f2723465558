/*
 * Drives discovery and connection on top of a shared WifiDirectControl, keeping at most one
 * discovery listener and one connection event listener registered at a time. Starting a discovery
 * stops the previous one, and connecting or disconnecting first drops the previous connection
 * listener together with its timer. Framework callbacks are re-posted to the given handler before
 * they reach the caller's listeners, while a connect request that fails is handed straight to the
 * event listener as a failure event.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

/**
 * Discovers Wi-Fi Direct peers, connects to one and drops the connection. Listeners are called on
 * the given handler's thread.
 */
public class WifiDirectManager {

    private final Context mContext;
    private final Handler mHandler;
    private final WifiDirectControl mControl;
    private WifiDirectDiscoverListener mDiscoverListener = null;
    private WifiDirectEventListener mEventListener = null;

    public WifiDirectManager(Context context, Handler handler, WifiDirectControl control) {
        mContext = context;
        mHandler = handler;
        mControl = control;
    }

    public void disconnect() {
        disconnect(null);
    }

    /**
     * Stops following a connection attempt and removes the current group. The listener hears
     * onFailure when there is no group to remove.
     */
    public void disconnect(final WifiP2pManager.ActionListener listener) {
        // The old connection listener is dropped first, so the group removal that follows no
        // longer reaches that attempt.
        dropEventListener();
        // A null listener means removeGroup gets no callback at all; otherwise the wrapper
        // re-posts each result to mHandler.
        mControl.removeGroup(listener == null ? null : new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                mHandler.post(listener::onSuccess);
            }

            @Override
            public void onFailure(final int reason) {
                mHandler.post(() -> listener.onFailure(reason));
            }
        });
    }

    public void startDiscovery(final WifiDirectInterface.OnDeviceQueryListener listener, boolean forPrinter) {
        // A second call replaces the first: the old listener is removed and the framework
        // discovery stopped before the new one starts.
        stopDiscovery();
        mDiscoverListener = new WifiDirectDiscoverListener(mControl, listener, forPrinter);
        mControl.addPeerEventListener(mDiscoverListener);
        mControl.discoverPeers(new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                // Only a failure to start ends the query here; success reports nothing, since
                // found peers come later through peer events.
                mHandler.post(listener::onQueryStopped);
            }
        });
    }

    public void stopDiscovery() {
        if (mDiscoverListener != null) {
            mControl.removePeerEventListener(mDiscoverListener);
            mDiscoverListener = null;
            // The framework discovery is stopped only while a discovery of this manager is active.
            mControl.stopPeerDiscovery();
        }
    }

    public void connectToPeer(WifiDirectDeviceInfo deviceInfo, boolean forPrinter, boolean reconnection,
                              WifiDirectInterface.OnDeviceConnectionListener listener) {
        dropEventListener();
        // Kept in a final local so the connect failure callback reaches this attempt's listener
        // even after mEventListener is replaced.
        final WifiDirectEventListener eventListener = new WifiDirectEventListener(mContext, mHandler,
                mControl, deviceInfo, forPrinter, reconnection, listener);
        mEventListener = eventListener;
        mControl.addPeerEventListener(eventListener);
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceInfo.getWifiDirectAddress();
        mControl.connect(config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                // A rejected connect request becomes the same CONNECTION_FAILED event that a
                // failed-connection broadcast gives, so both failures meet in one listener.
                eventListener.onPeerEventNotified(WifiDirectPeerEvent.CONNECTION_FAILED);
            }
        });
    }

    private void dropEventListener() {
        if (mEventListener != null) {
            // Stops the old attempt's timer and unregisters its listener before the field is
            // cleared.
            mEventListener.cancelTimer();
            mControl.removePeerEventListener(mEventListener);
            mEventListener = null;
        }
    }
}
