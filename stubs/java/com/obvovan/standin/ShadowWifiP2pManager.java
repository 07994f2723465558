// Stand-in for the Wi-Fi P2P framework (Robolectric has only a shell of it): a Robolectric shadow
// of WifiP2pManager that keeps a list of peers set by the test or example, discovers them, connects
// to them and forms a group in which the peer is group owner at the address given for it, sending
// the broadcasts the framework sends (WIFI_P2P_STATE/DISCOVERY/PEERS/CONNECTION_CHANGED).
package com.obvovan.standin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pManager {

    private static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();
    /** Group owner address of each peer; a peer mapped to null refuses connections. */
    private static final Map<String, InetAddress> ownerAddresses = new HashMap<>();
    private static WifiP2pInfo info = new WifiP2pInfo();
    private static Handler handler;

    /**
     * Adds a peer. primaryDeviceType has the form "category-OUI-subcategory" ("3-0050F204-5" is a
     * multifunction printer); a null groupOwnerAddress makes the peer refuse connections.
     */
    public static void addPeer(String deviceName, String deviceAddress, String primaryDeviceType,
                               String groupOwnerAddress) throws UnknownHostException {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = deviceName;
        device.deviceAddress = deviceAddress;
        device.primaryDeviceType = primaryDeviceType;
        device.status = WifiP2pDevice.AVAILABLE;
        peers.add(device);
        ownerAddresses.put(deviceAddress,
                groupOwnerAddress == null ? null : InetAddress.getByName(groupOwnerAddress));
    }

    @Resetter
    public static void reset() {
        peers.clear();
        ownerAddresses.clear();
        info = new WifiP2pInfo();
        handler = null;
    }

    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper,
                                                WifiP2pManager.ChannelListener listener) {
        // The handler is static, so after several initialize calls the callbacks of every channel
        // run on the latest looper, unlike Android, which uses the looper of each channel.
        handler = new Handler(looper);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(
                        WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        return ReflectionHelpers.newInstance(WifiP2pManager.Channel.class);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        reply(listener, -1);
        sendDiscoveryChanged(WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        // Every peer is found at once and announced in one PEERS_CHANGED broadcast, whereas
        // Android finds peers over time as they answer.
        sendPeersChanged();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        sendDiscoveryChanged(WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
        reply(listener, -1);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList list = new WifiP2pDeviceList(peers);
        handler.post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config,
                           WifiP2pManager.ActionListener listener) {
        WifiP2pDevice peer = null;
        for (WifiP2pDevice device : peers) {
            if (device.deviceAddress.equalsIgnoreCase(config.deviceAddress)) {
                peer = device;
            }
        }
        if (peer == null) {
            reply(listener, WifiP2pManager.ERROR);
            return;
        }
        reply(listener, -1);
        InetAddress ownerAddress = ownerAddresses.get(peer.deviceAddress);
        if (ownerAddress == null) {
            // group negotiation failed
            sendConnectionChanged(NetworkInfo.DetailedState.FAILED);
            return;
        }
        peer.status = WifiP2pDevice.CONNECTED;
        info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = ownerAddress;
        sendConnectionChanged(NetworkInfo.DetailedState.CONNECTED);
        sendPeersChanged();
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        reply(listener, -1);
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (!info.groupFormed) {
            reply(listener, WifiP2pManager.BUSY);
            return;
        }
        info = new WifiP2pInfo();
        for (WifiP2pDevice device : peers) {
            device.status = WifiP2pDevice.AVAILABLE;
        }
        sendConnectionChanged(NetworkInfo.DetailedState.DISCONNECTED);
        sendPeersChanged();
        reply(listener, -1);
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel,
                                         WifiP2pManager.ConnectionInfoListener listener) {
        final WifiP2pInfo current = new WifiP2pInfo(info);
        handler.post(() -> listener.onConnectionInfoAvailable(current));
    }

    /** Calls the listener back on the channel's looper: onSuccess for reason -1, else onFailure. */
    private static void reply(WifiP2pManager.ActionListener listener, int reason) {
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (reason < 0) {
                listener.onSuccess();
            } else {
                listener.onFailure(reason);
            }
        });
    }

    private static void sendDiscoveryChanged(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, state));
    }

    private static void sendPeersChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers)));
    }

    private static void sendConnectionChanged(NetworkInfo.DetailedState state) {
        // No EXTRA_WIFI_P2P_GROUP is put on this broadcast, so a receiver reading the group gets
        // null, unlike Android, which sends the group along with the connection change.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI_P2P, 0,
                true, state == NetworkInfo.DetailedState.CONNECTED);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo(info))
                        .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, networkInfo));
    }
}
