package com.obvovan.ptouch.sdk.connection;

/**
 * Network link settings. With a MAC address the printer's address is checked, and looked up by
 * MAC when it does not match.
 */
public class WifiConnectionSetting {
    /**
     * Both addresses start as empty strings, not null.
     */
    public String ipAddr = "";
    public String macAddr = "";
    public boolean tethering;
}
