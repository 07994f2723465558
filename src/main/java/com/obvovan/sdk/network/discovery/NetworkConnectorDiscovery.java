package com.obvovan.sdk.network.discovery;

import android.content.Context;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;
import com.obvovan.sdk.network.BrNetworkController;
import com.obvovan.sdk.network.wifi.WifiControl;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds network devices with an SNMP GET of the model name, sent to the broadcast address and/or
 * to listed addresses. Each answering address whose model name contains one of
 * getInitialDeviceFilter() becomes one descriptor.
 */
public abstract class NetworkConnectorDiscovery extends ConnectorManager {

    private final boolean mBroadcast;
    private final BrNetworkController.NetworkControl mControl;
    private final List<String> mIpAddressList;
    private DiscoveryTask mDiscovery = null;

    /**
     * Broadcast search only, to the Wi-Fi network's broadcast address.
     */
    public NetworkConnectorDiscovery(Context context) {
        this(true, new WifiControl(context), Collections.<String>emptyList());
    }

    /**
     * Probes only the given addresses.
     */
    public NetworkConnectorDiscovery(List<String> ipAddressList) {
        // Broadcast is off, so no control is needed.
        this(false, null, ipAddressList);
    }

    public NetworkConnectorDiscovery(Context context, List<String> ipAddressList) {
        this(true, new WifiControl(context), ipAddressList);
    }

    /**
     * Broadcast search to the default broadcast addresses.
     */
    protected NetworkConnectorDiscovery() {
        // With no control, discover() always uses the default addresses.
        this(true, null, Collections.<String>emptyList());
    }

    private NetworkConnectorDiscovery(boolean broadcast, BrNetworkController.NetworkControl control, List<String> ipAddressList) {
        mBroadcast = broadcast;
        mControl = control;
        mIpAddressList = ipAddressList;
    }

    protected abstract NetworkConnectorDescriptor createWifiConnectorDescriptor(String ipAddress);

    protected abstract List<String> getInitialDeviceFilter();

    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {
        // One task at a time; stopDiscover clears it so a later start runs again.
        if (mDiscovery != null) {
            return;
        }
        mDiscovery = new DiscoveryTask(listener);
        ThreadPoolManager.getExecutor().execute(mDiscovery);
    }

    @Override
    public void stopDiscover() {
        if (mDiscovery == null) {
            return;
        }
        // The running task finishes its current discover() call but reports nothing more.
        mDiscovery.cancel();
        mDiscovery = null;
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<String> targets = new ArrayList<>(mIpAddressList);
        if (mBroadcast) {
            // Without a Wi-Fi connection the subnet is unknown: the default addresses are used.
            if (mControl != null && mControl.isConnected()) {
                targets.add(mControl.getBroadcastAddress().getHostAddress());
            } else {
                for (InetAddress address : BrNetworkController.NetworkControl.getDefaultBroadcastAddresses()) {
                    targets.add(address.getHostAddress());
                }
            }
        }

        List<ConnectorDescriptor> descriptors = new ArrayList<>();
        // Each answering IP is queried again when its descriptor is built, so every device found
        // can add up to another TIMEOUT_MS.
        for (String ipAddress : NetworkConnectorDescriptor.query(targets, NetworkConnectorDescriptor.OID_MODEL_NAME).keySet()) {
            NetworkConnectorDescriptor descriptor = createWifiConnectorDescriptor(ipAddress);
            // An empty filter list drops every device.
            for (String filter : getInitialDeviceFilter()) {
                if (descriptor.getModelName().contains(filter)) {
                    descriptors.add(descriptor);
                    break;
                }
            }
        }
        return descriptors;
    }

    class DiscoveryTask implements Runnable {
        private final OnDiscoverConnectorListener mListener;
        private volatile boolean mCancel = false;

        DiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // Each address is reported once per run.
            Set<String> found = new HashSet<>();
            // Rounds repeat about once a second, plus the query time, until cancelled.
            while (!mCancel) {
                for (ConnectorDescriptor descriptor : discover()) {
                    // mCancel is checked again after the slow discover() call, so a cancel during
                    // it stops any reports.
                    if (!mCancel && found.add(descriptor.getDescriptorIdentifier()) && mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the task without clearing mDiscovery, so startDiscover
                    // does nothing until stopDiscover is called.
                    return;
                }
            }
        }

        void cancel() {
            mCancel = true;
        }
    }
}
