/*
 * Reports whether Wi-Fi is usable and which broadcast address to search on, using the app-level
 * WifiManager. The address is built from the DHCP-assigned IPv4 address and passed to the base
 * helper, with BCASTADR_DEFAULT as the fallback.
 */
package com.obvovan.sdk.network.wifi;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvovan.sdk.network.BrNetworkController;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Control the WiFi connection used for searching the device
 *
 */
public class WifiControl extends BrNetworkController.NetworkControl {

    private Context mContext;
    private WifiManager mWifiManager;

    public WifiControl(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean isConnected() {
        if (mWifiManager != null) {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo current_wifi = mWifiManager.getConnectionInfo();
                // Wi-Fi being enabled is not enough: the supplicant must be COMPLETED, so a link
                // that is still authenticating counts as not connected.
                return (current_wifi != null && current_wifi.getSupplicantState() == SupplicantState.COMPLETED) ? true : false;
            }
        }
        return false;
    }

    @Override
    public InetAddress getBroadcastAddress() {
        InetAddress retval = BCASTADR_DEFAULT;
        try {
            byte[] ipAddress = BigInteger.valueOf(mWifiManager.getDhcpInfo().ipAddress).toByteArray();
            ipAddress = toReverse(ipAddress);
            InetAddress addr = InetAddress.getByAddress(ipAddress);
            retval = BrNetworkController.NetworkControl.getBroadcastAddress(addr, retval);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return retval;
    }
}
