/*
 * Mutable holder for one discovered Wi-Fi Direct peer, filled by the discovery listener and read
 * when a connection and its connector are created.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

public class WifiDirectDeviceInfo {
    /**
     * The peer's Wi-Fi Direct MAC; the connector task derives the interface MAC from it and copies
     * it onto the created device.
     */
    private String    mWifiDirectAddress;
    private String    mWifiDirectName;
    /**
     * Set by the discovery listener to the model name with the Brother prefix.
     */
    private String    mModelName;
    private String    mIpAddress;
    private boolean   mIsGroupOwner = false;
    /**
     * Stays WifiP2pDevice.UNAVAILABLE until setStatus is called.
     */
    private int       mStatus = WifiP2pDevice.UNAVAILABLE;

    public String getWifiDirectAddress() {
        return mWifiDirectAddress;
    }

    public void setWifiDirectAddress(String wifiDirectAddress) {
        this.mWifiDirectAddress = wifiDirectAddress;
    }

    public String getWifiDirectName() {
        return mWifiDirectName;
    }

    public void setWifiDirectName(String wifiDirectName) {
        this.mWifiDirectName = wifiDirectName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.mIpAddress = ipAddress;
    }

    public boolean isGroupOwner() {
        return mIsGroupOwner;
    }

    public void setGroupOwner(boolean isGroupOwner) {
        this.mIsGroupOwner = isGroupOwner;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
