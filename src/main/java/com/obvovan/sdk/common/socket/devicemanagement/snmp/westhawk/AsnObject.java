package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

/**
 * A value as a device reports it (an ASN.1 object of the management protocol).
 */
public abstract class AsnObject {
}
