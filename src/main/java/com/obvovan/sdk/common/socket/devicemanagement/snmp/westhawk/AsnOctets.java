package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

/**
 * An octet string value, kept as text. It may hold null.
 */
public class AsnOctets extends AsnObject {
    /**
     * Final, so the value never changes after construction. A null is kept as given.
     */
    private final String mValue;

    public AsnOctets(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
