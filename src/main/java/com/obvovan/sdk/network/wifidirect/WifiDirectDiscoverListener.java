/*
 * Collects Brother devices from Wi-Fi Direct peer lists and reports each new one once to an
 * OnDeviceQueryListener. A PEERS_CHANGED event makes it ask the control object for peers, which
 * then calls onPeersAvailable with this object as the PeerListListener. Peers are filtered by
 * status, WPS primary device type, subcategory and Brother name checks. Reported peers are
 * remembered by address in mStoredDevices.
 */
package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WifiDirectDiscoverListener
        implements WifiP2pManager.PeerListListener, WifiDirectInterface.IPeerEventListener {

    private static final String BROTHER_COMPANY_NAME = "Brother ";
    private static final String HYPHEN = "-";
    private static final String WIFI_ALLIANCE_DEFINE_OID_STRING = "0050F204";

    /**
     * Holds devices already reported and only grows, so an address is reported at most once per
     * listener; skipped devices are checked again on the next peer list.
     */
    private final ArrayList<WifiP2pDevice> mStoredDevices = new ArrayList<WifiP2pDevice>();

    private WifiDirectControl mControl = null;
    private WifiDirectInterface.OnDeviceQueryListener mListener = null;
    /**
     * When true, peers must pass the category's printer support check and be an MFC model; when
     * false, both checks are skipped.
     */
    private boolean mForPrinter = true;


    public WifiDirectDiscoverListener(WifiDirectControl control, WifiDirectInterface.OnDeviceQueryListener listener,
                                      boolean forPrinter) {
        mControl = control;
        mListener = listener;
        mForPrinter = forPrinter;
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent event) {
        if (event == WifiDirectPeerEvent.PEERS_CHANGED) {
            mControl.requestPeers(this);
        }
    }

    /**
     * Splits the primary device type into category, OUI and subcategory strings. On API 26 exactly
     * it expects 16 characters without separators, split 4/8/4; elsewhere it splits on hyphens, so
     * 0003-0050F204-0001 gives 0003, 0050F204 and 0001. On API 26, a wrong length or an exception
     * gives an empty array, which the caller rejects.
     */
    private String[] parsePrimaryDeviceType(String primaryDeviceType) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                if (primaryDeviceType == null || primaryDeviceType.length() != 16) {
                    return new String[0];
                } else {
                  return  new String[]{
                            primaryDeviceType.substring(0, 4),
                            primaryDeviceType.substring(4, 12),
                            primaryDeviceType.substring(12, 16)};
                }
            } catch (Exception e) {
                return new String[0];
            }
        } else {
            return primaryDeviceType.split(HYPHEN);
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        if (peers == null) {
            return;
        }

        for (WifiP2pDevice device : peers.getDeviceList()) {
            // Only peers that are available or already connected are considered.
            if (device.status != WifiP2pDevice.AVAILABLE
                    && device.status != WifiP2pDevice.CONNECTED) {
                continue;
            }

            // parse primary device type
            String[] items = parsePrimaryDeviceType(device.primaryDeviceType);
            // Needs exactly three parts; the first and last are parsed as hex, and only category 3
            // with the matching OUI string passes.
            if (items != null && items.length == 3) {
                int categoryId = Integer.parseInt(items[0], 16);
                int subCategoryId = Integer.parseInt(items[2], 16);
                if (items[1].equals(WIFI_ALLIANCE_DEFINE_OID_STRING)
                        && categoryId == 3) {
                    boolean hasExisted = false;
                    for (WifiP2pDevice storedDevice : mStoredDevices) {
                        if (storedDevice.deviceAddress.equalsIgnoreCase(device.deviceAddress)) {
                            hasExisted = true;
                            break;
                        }
                    }
                    if (hasExisted == false) {
                        // Subcategory ids with no WifiP2pDeviceCategory mapping are skipped.
                        WifiP2pDeviceCategory deviceCategory = WifiP2pDeviceCategory.fromValue(subCategoryId);
                        if (deviceCategory != null) {
                            if (mForPrinter == true && deviceCategory.support(mForPrinter) == false) {
                                // If the mForPrinter is true and the device is not a printer, then skip it.
                                continue;
                            }
                            String deviceName = device.deviceName;
                            // The address is lowercased with an English locale, so the Brother
                            // check and the reported info use one case whatever the device locale.
                            String macAddress = device.deviceAddress.toLowerCase(Locale.ENGLISH);
                            String brotherName = WifiDirectBrotherDeviceChecker.parseBrotherDevice(deviceName, macAddress);
                            // A null result skips the peer; a non-null result is reported as the
                            // model name with the Brother prefix.
                            if (brotherName != null) {
                                if (mForPrinter == true && MFCDeviceType.isKindsOfMFC(brotherName) == false) {
                                    // if the mForPrinter is true and the found device is a brother printer, but it's not MFC device
                                    // then skip it...
                                    continue;
                                }
                                brotherName = BROTHER_COMPANY_NAME + brotherName;
                                mStoredDevices.add(device);
                                WifiDirectDeviceInfo deviceInfo = new WifiDirectDeviceInfo();
                                deviceInfo.setModelName(brotherName);
                                deviceInfo.setWifiDirectName(deviceName);
                                deviceInfo.setWifiDirectAddress(macAddress);
                                deviceInfo.setStatus(device.status);
                                deviceInfo.setGroupOwner(device.isGroupOwner());
                                // Called on whichever thread delivered the peer list, since no
                                // Handler is used here.
                                mListener.onDeviceFound(deviceInfo);
                            }
                        }
                    }
                }
            }
        }
    }
}
