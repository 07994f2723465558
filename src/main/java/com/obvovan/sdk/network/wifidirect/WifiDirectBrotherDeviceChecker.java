package com.obvovan.sdk.network.wifidirect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the vendor's devices among Wi-Fi Direct peers by the model in their device name, e.g.
 * "DIRECT-4A-MFC-J6930DW".
 */
public class WifiDirectBrotherDeviceChecker {

    /**
     * Only uppercase model text matches. In "DIRECT-4A-MFC-J6930DW", "4A" has no listed prefix, so
     * the first match is "MFC-J6930DW".
     */
    private static final Pattern MODEL = Pattern.compile("(?:MFC|DCP|HL|PT|QL|RJ|PJ|TD|MW|TP)-[A-Z0-9]+");

    /** Returns the model without the vendor name, or null when the peer is not the vendor's. */
    public static String parseBrotherDevice(String deviceName, String macAddress) {
        if (deviceName == null) {
            return null;
        }
        Matcher matcher = MODEL.matcher(deviceName);
        return matcher.find() ? matcher.group() : null;
    }
}
