package com.obvovan.printservice;

import com.obvovan.sdk.common.IConnector;

import java.io.Serializable;

/**
 * What is saved for a selected printer (in a private file named after its MAC address) and read
 * back to print to it or to show its options.
 */
public class WriteFile implements Serializable {

    private static final long serialVersionUID = 1L;

    public IConnector iConnector;
    public boolean isWifiDirect;
    public String modelName;
    public String wifiDirectAddress;
    public String wifiDirectDeviceName;
}
