/*
 * Keeps one Wi-Fi P2P channel and one broadcast receiver, and turns state, peer and connection
 * broadcasts into a ready callback and WifiDirectPeerEvent notifications. startWiFiP2pManager must
 * come first, because every other call uses the manager and channel that it sets. The receiver
 * updates mEnabled and posts mNotifyReady to the main-thread handler, which calls the pending
 * ready listener once and then clears it. Peer and connection events go synchronously to every
 * listener in a copy-on-write list.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the WifiP2pManager and its channel, and hands the framework's P2P broadcasts to the
 * registered peer event listeners on the main thread.
 */
public class WifiDirectControl {

    /**
     * Null until the first startWiFiP2pManager call, which uses it to tell the first call from
     * later ones.
     */
    private WifiP2pManager mManager = null;
    private WifiP2pManager.Channel mChannel = null;
    private Handler mHandler = null;
    private WifiP2pInfo mP2pInfo = null;
    private volatile boolean mEnabled = false;
    /**
     * A one-shot listener: each start call replaces it, so only the latest caller is told.
     */
    private WifiDirectInterface.OnWifiP2pReadyListener mReadyListener = null;
    /**
     * Copy-on-write, so notifyPeerEvent loops over a snapshot and a listener may remove itself
     * during a notification without disturbing the loop.
     */
    private final List<WifiDirectInterface.IPeerEventListener> mListeners =
            new CopyOnWriteArrayList<WifiDirectInterface.IPeerEventListener>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Only the ENABLED state counts; a missing extra reads as 0, which is not the
                // enabled state.
                mEnabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0)
                        == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
                // The ready check is posted rather than run here, so the listener runs after
                // onReceive returns; a disabled state posts it too, but then it does nothing.
                mHandler.post(mNotifyReady);
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                notifyPeerEvent(WifiDirectPeerEvent.PEERS_CHANGED);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }
                // A plain disconnection (our own removeGroup) is no failure of a connection attempt.
                if (networkInfo.isConnected()) {
                    notifyPeerEvent(WifiDirectPeerEvent.CONNECTION_SUCCESSED);
                } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                    notifyPeerEvent(WifiDirectPeerEvent.CONNECTION_FAILED);
                }
            }
        }
    };

    private final Runnable mNotifyReady = new Runnable() {
        @Override
        public void run() {
            // The listener is copied and cleared before the call, so a listener that calls
            // startWiFiP2pManager again from inside its callback keeps the new listener it just
            // set.
            WifiDirectInterface.OnWifiP2pReadyListener listener = mReadyListener;
            if (mEnabled && listener != null) {
                mReadyListener = null;
                listener.onWifiP2pManagerReady();
            }
        }
    };

    /**
     * Opens the P2P channel on the first call. The listener is called on the main thread once
     * Wi-Fi P2P is enabled.
     */
    public void startWiFiP2pManager(Context context, WifiDirectInterface.OnWifiP2pReadyListener listener) {
        mReadyListener = listener;
        if (mManager == null) {
            // The handler, the channel and the receiver all run on the main looper, so the ready
            // callback and the framework callbacks arrive on the main thread.
            mHandler = new Handler(context.getMainLooper());
            mManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            mChannel = mManager.initialize(context, context.getMainLooper(), null);
            IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            // the sticky state broadcast arrives at once and tells whether P2P is enabled
            context.registerReceiver(mReceiver, filter);
        } else {
            // On later calls no new state broadcast comes, so the check is re-posted with the last
            // known mEnabled; while P2P is disabled, the listener waits for the next state
            // broadcast.
            mHandler.post(mNotifyReady);
        }
    }

    public void addPeerEventListener(WifiDirectInterface.IPeerEventListener listener) {
        mListeners.add(listener);
    }

    public void removePeerEventListener(WifiDirectInterface.IPeerEventListener listener) {
        mListeners.remove(listener);
    }

    private void notifyPeerEvent(WifiDirectPeerEvent event) {
        for (WifiDirectInterface.IPeerEventListener listener : mListeners) {
            listener.onPeerEventNotified(event);
        }
    }

    /**
     * This and the calls below pass straight to the manager on the shared channel; before
     * startWiFiP2pManager has run, mManager is null.
     */
    public void discoverPeers(WifiP2pManager.ActionListener listener) {
        mManager.discoverPeers(mChannel, listener);
    }

    public void stopPeerDiscovery() {
        // No callback is passed, so the outcome of the stop is not reported.
        mManager.stopPeerDiscovery(mChannel, null);
    }

    public void requestPeers(WifiP2pManager.PeerListListener listener) {
        mManager.requestPeers(mChannel, listener);
    }

    public void connect(WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        mManager.connect(mChannel, config, listener);
    }

    public void cancelConnect(WifiP2pManager.ActionListener listener) {
        mManager.cancelConnect(mChannel, listener);
    }

    public void removeGroup(WifiP2pManager.ActionListener listener) {
        mManager.removeGroup(mChannel, listener);
    }

    public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
        mManager.requestConnectionInfo(mChannel, listener);
    }

    public void setP2pInfo(WifiP2pInfo info) {
        mP2pInfo = info;
    }
}
