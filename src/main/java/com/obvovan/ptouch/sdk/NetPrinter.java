package com.obvovan.ptouch.sdk;

/**
 * A printer found on the network, with the values it reported over SNMP.
 */
public class NetPrinter {
    public String modelName;
    public String ipAddress;
    public String serNo;
    public String nodeName;
    public String macAddress;
    public String location;
}
