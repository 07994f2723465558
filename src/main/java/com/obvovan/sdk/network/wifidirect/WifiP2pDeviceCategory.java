package com.obvovan.sdk.network.wifidirect;

/**
 * Subcategories of the Wi-Fi P2P primary device type category 3 (printers, scanners, faxes,
 * copiers).
 */
public enum WifiP2pDeviceCategory {
    PRINTER(1, true),
    SCANNER(2, false),
    FAX(3, false),
    COPIER(4, false),
    ALL_IN_ONE(5, true);

    private final int mValue;
    private final boolean mPrints;

    WifiP2pDeviceCategory(int value, boolean prints) {
        mValue = value;
        mPrints = prints;
    }

    /** Returns null for an unknown subcategory. */
    public static WifiP2pDeviceCategory fromValue(int value) {
        // Matches on the numeric subcategory: 5 gives ALL_IN_ONE, and 6 gives null.
        for (WifiP2pDeviceCategory category : values()) {
            if (category.mValue == value) {
                return category;
            }
        }
        return null;
    }

    /** Every subcategory is supported unless a printer is asked for. */
    public boolean support(boolean forPrinter) {
        // With forPrinter set, only PRINTER and ALL_IN_ONE pass; without it, every subcategory
        // passes.
        return !forPrinter || mPrints;
    }
}
