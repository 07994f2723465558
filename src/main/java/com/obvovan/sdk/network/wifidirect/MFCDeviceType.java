package com.obvovan.sdk.network.wifidirect;

/**
 * Model families printed through the multifunction printer path.
 */
public enum MFCDeviceType {
    MFC("MFC-"),
    DCP("DCP-"),
    HL("HL-");

    private final String mPrefix;

    MFCDeviceType(String prefix) {
        mPrefix = prefix;
    }

    /** Takes a model name without the vendor name, e.g. "MFC-J6930DW". */
    public static boolean isKindsOfMFC(String model) {
        for (MFCDeviceType type : values()) {
            // The prefix test is case-sensitive: "MFC-J6930DW" matches, but "mfc-j6930dw" and a
            // name still led by the vendor do not. A null model throws.
            if (model.startsWith(type.mPrefix)) {
                return true;
            }
        }
        return false;
    }
}
