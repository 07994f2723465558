/*
 * Turns a formed Wi-Fi Direct group into a connector for a Brother device and reports the result
 * through a listener on the given Handler. When this device owns the group, run polls the kernel
 * ARP table for the peer's IP. It matches the peer's address with one bit of its fifth octet
 * flipped, and falls back to broadcast discovery matched on that same derived address. As a client
 * it uses the group owner's IP directly. A found descriptor becomes a connector tagged with the
 * peer's Wi-Fi Direct address, and runListenerOnce posts either success or failure.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor.Function;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkPrinterConnectorDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCSpecificFunctionDeviceDiscovery;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface.OnDeviceConnectionListener;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiDirectCreateConnectorTask implements Runnable {

    private static final String         TAG                                     = "Tag." + WifiDirectCreateConnectorTask.class.getSimpleName();
    /**
     * Upper bound on how long run keeps re-reading the ARP table for the peer's IP before it
     * switches to broadcast discovery.
     */
    private static final int            GET_IP_VIA_MAC_TIME_OUT_MS              = 10000;
    /**
     * Upper bound on the broadcast discovery loop that looks for a descriptor whose reported
     * WidiMac matches the derived interface address.
     */
    private static final int            CREATE_CONNECTOR_TIME_OUT_MS            = 15000;
    /**
     * The loop pre-increments and compares with <, so count runs from 1 to 4 and at most four
     * descriptor attempts are made, not five.
     */
    private static final int            RETRY_TIMES_CREATE_DESCRIPTOR           = 5;
    /**
     * A descriptor whose model name equals this, or is null, is treated as not yet identified and
     * triggers another attempt.
     */
    private static final String         DEFAULT_DEVICE                          = "Default Device";
    /**
     * Fallback when the group owner's interface or its IPv4 broadcast address can't be found.
     */
    private static final String         DEFAULT_BROADCAST_ADDRESS               = "255.255.255.255";
    /**
     * Linux ARP table: a header line, then one entry per line with the IP address first and the
     * hardware address in the fourth column.
     */
    private static final String         ARP_FILE_PATH                           = "/proc/net/arp";
    private static final String         UTF8_ENCODING                           = "UTF-8";

    private static final String         COLON                                   = ":";
    private Context                     mContext = null;
    private Handler                     mHandler = null;
    private WifiDirectDeviceInfo        mWifiDirectInfo = null;
    private WifiP2pInfo                 mP2pInfo = null;
    /**
     * Bit mask of functions decoded by parseMibToGet; the default 31 sets all five bits, and the
     * five-argument constructor leaves it at that value.
     */
    private int                         mMibToGet = 31;
    private OnDeviceConnectionListener  mListener = null;
    /**
     * When null, the IP is wrapped in a plain descriptor or printer discovery is used; when set,
     * BrotherMFCSpecificFunctionDeviceDiscovery is asked for that function.
     */
    private Function                    mFunction = null;

    public WifiDirectDeviceInfo getWifiDirectInfo() {
        return mWifiDirectInfo;
    }

    /**
     * Lets a caller point this task at a new connection before executing it again; the listener
     * field is not reset, so a task that has already reported posts nothing more.
     */
    public void setWifiDirectInfo(WifiDirectDeviceInfo wifiDirectInfo) {
        this.mWifiDirectInfo = wifiDirectInfo;
    }

    public WifiP2pInfo getP2pInfo() {
        return mP2pInfo;
    }

    public void setP2pInfo(WifiP2pInfo p2pInfo) {
        this.mP2pInfo = p2pInfo;
    }

    public WifiDirectCreateConnectorTask(Context context, Handler handler, WifiDirectDeviceInfo wifiDirectInfo, WifiP2pInfo p2pInfo,
                                         int mibToGet, OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mMibToGet = mibToGet;
        mListener = listener;
    }

    public WifiDirectCreateConnectorTask(Context context, Handler handler, WifiDirectDeviceInfo wifiDirectInfo, WifiP2pInfo p2pInfo,
                                         OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mListener = listener;
    }

    public void setFunction(Function function) {
        mFunction = function;
    }

    /**
     * Below API 17 this does nothing and posts no callback. Otherwise one result is posted per run
     * while a listener is set: success when a descriptor yields a connector, or failure from the
     * finally block when the group isn't formed, nothing matched, or an exception escaped.
     */
    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ConnectorDescriptor descriptor = null;
            boolean isConnectedMFC = false;
            boolean successfulRunListener = false;
            IConnector connector = null;
            try {
                // In the group-owner case WifiP2pInfo doesn't give the peer's IP, so it is looked
                // up by MAC.
                if (mP2pInfo.groupFormed && mP2pInfo.isGroupOwner) {
                    // get IP from the ARP table and create the descriptor

                    String wfdAddress = mWifiDirectInfo.getWifiDirectAddress();
                    String mfcIPAddress = null;
                    long startTime = System.currentTimeMillis();
                    long endTime;
                    // Polls without sleeping, and the timestamp is taken before each read, so one
                    // more read can happen after the 10 s mark. A null result (no peer address)
                    // and an empty string (no matching ARP row) both keep the loop going.
                    do {
                        endTime = System.currentTimeMillis();
                        mfcIPAddress = getIPViaMacFromARPFile(wfdAddress);
                    } while ((mfcIPAddress == null || "".equals(mfcIPAddress)) && ((endTime - startTime) < GET_IP_VIA_MAC_TIME_OUT_MS));

                    if (mfcIPAddress != null && !"".equals(mfcIPAddress)) {
                        Function function = mFunction;
                        int count = 0;
                        // Retries while the descriptor is missing or still has a null or default
                        // model name. If every attempt fails, the last descriptor is kept, so a
                        // default-named descriptor can still become a connector below.
                        while (++count < RETRY_TIMES_CREATE_DESCRIPTOR) {
                            if (function == null) {
                                descriptor = new BrotherMFCNetworkConnectorDescriptor(mfcIPAddress);
                            } else {
                                BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(mfcIPAddress, function);
                                List<ConnectorDescriptor> descriptors = discovery.discover();
                                if (descriptors != null && descriptors.size() > 0) {
                                    descriptor = descriptors.get(0);
                                }
                            }

                            if (descriptor != null && descriptor.getModelName() != null && !DEFAULT_DEVICE.equals(descriptor.getModelName())) {
                                break;
                            }
                        }
                    } else {
                        // get IP via discovery with WFD information
                        String ipAddress = getBroadcastAddress(mP2pInfo.groupOwnerAddress,
                                InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS)).getHostAddress();
                        // The peer reports its interface MAC as WidiMac, which is compared after
                        // every "0x" is removed; for example, peer aa:bb:cc:dd:12:ff is matched by
                        // a WidiMac of aa:bb:cc:dd:92:ff.
                        String brotherWFDInterfaceAddress = calculateBrotherWFDInterfaceAddress(mWifiDirectInfo.getWifiDirectAddress());
                        Function function = mFunction;
                        List<ConnectorDescriptor> descriptors = null;
                        startTime = System.currentTimeMillis();
                        // Each pass runs a fresh discovery against the broadcast address and stops
                        // at the first descriptor whose WidiMac matches; the loop ends on a match
                        // or after 15 s.
                        do {
                            endTime = System.currentTimeMillis();
                            if (function == null) {
                                descriptors = new BrotherMFCNetworkPrinterConnectorDiscovery(Collections.singletonList(ipAddress)).discover();
                            } else {
                                descriptors = new BrotherMFCSpecificFunctionDeviceDiscovery(ipAddress, function).discover();
                            }
                            for (ConnectorDescriptor connectorDescriptor : descriptors) {
                                String widiMac = connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac);
                                widiMac = widiMac.replace("0x", "");
                                if (brotherWFDInterfaceAddress.equalsIgnoreCase(widiMac)) {
                                    descriptor = connectorDescriptor;
                                    break;
                                }
                            }
                        } while (descriptor == null && (endTime - startTime) < CREATE_CONNECTOR_TIME_OUT_MS);
                    }
                } else if (mP2pInfo.groupFormed) {
                    // As a client, the peer is the group owner, so its address comes straight from
                    // WifiP2pInfo and only one attempt is made, with no retries.
                    String groupOwnerIp = mP2pInfo.groupOwnerAddress.getHostAddress();

                    Function function = mFunction;
                    if (function == null) {
                        descriptor = new BrotherMFCNetworkConnectorDescriptor(groupOwnerIp);
                    } else {
                        BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(groupOwnerIp, function);
                        List<ConnectorDescriptor> descriptors = discovery.discover();
                        if (descriptors != null && descriptors.size() > 0) {
                            descriptor = descriptors.get(0);
                        } else {
                            descriptor = null;
                        }
                    }
                }
                if (descriptor != null) {
                    // The connector's country comes from the ISO 3166-1 alpha-2 code of the
                    // current configuration locale.
                    connector = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(mContext.getResources().getConfiguration().locale.getCountry()));
                    if (connector != null && connector.getDevice() != null) {
                        // The device is tagged with the peer's Wi-Fi Direct address, not the
                        // derived interface address used for matching.
                        connector.getDevice().macaddress = mWifiDirectInfo.getWifiDirectAddress();
                    }
                    // Both flags are set before posting so the finally block doesn't post a second
                    // result; a null connector still ends as a failure inside runListenerOnce.
                    isConnectedMFC = true;
                    successfulRunListener = true;
                    runListenerOnce(isConnectedMFC, connector);
                }
            } catch (RuntimeException e) {
                // Unchecked exceptions propagate to the executor, but the finally block still
                // posts a failure first.
                throw e;
            } catch (Exception e) {
                // reported as a connection failure below
            } finally {

                if (!successfulRunListener) {
                    runListenerOnce(isConnectedMFC, null);
                }
            }
        }
    }

    /**
     * Posts the result to the Handler's thread; success needs both the flag and a non-null
     * connector. The listener field is cleared after the callback, so once the first posted result
     * has run, later calls return without posting.
     */
    private void runListenerOnce(boolean isConnectedMFC, IConnector connector) {
        if (mListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnectedMFC && connector != null) {
                    mListener.onDeviceConnected(connector);
                } else {
                    mListener.onConnectionFailure();
                }
                mListener = null;
            }
        });
    }

    /**
     * Returns the broadcast address of the first IPv4 address on the local interface that owns
     * groupOwnerIPAddress. Below API 17, a null address, no matching interface or any lookup
     * exception yields defaultValue.
     */
    private InetAddress getBroadcastAddress(InetAddress groupOwnerIPAddress, InetAddress defaultValue) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return defaultValue;
        }
        if (groupOwnerIPAddress == null) {
            return defaultValue;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(groupOwnerIPAddress);
            if (networkInterface == null) {
                return defaultValue;
            }
            for (InterfaceAddress ifAddress : networkInterface.getInterfaceAddresses()) {
                if (ifAddress.getAddress() instanceof Inet4Address) {
                    return ifAddress.getBroadcast();
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Derives the peer's interface MAC by flipping bit 0x80 of the fifth octet of its Wi-Fi Direct
     * address, so aa:bb:cc:dd:85:ff becomes aa:bb:cc:dd:05:ff. A null input gives an empty string;
     * otherwise the input needs at least six colon-separated hex octets.
     */
    private String calculateBrotherWFDInterfaceAddress(String wfdPrimaryAddress) {
        String brotherWFDInterfaceAddress = "";
        if (wfdPrimaryAddress != null) {
            String[] items = wfdPrimaryAddress.split(COLON);
            items[4] = Integer.toHexString((Integer.parseInt(items[4], 16) & 0xFF) ^ 0x80);
            // Pads back to two lowercase digits, because toHexString drops the leading zero (0x05
            // would give 5).
            items[4] = String.format("%02x", Integer.parseInt(items[4], 16));
            brotherWFDInterfaceAddress = items[0] + COLON + items[1] + COLON + items[2] + COLON
            + items[3] + COLON + items[4] + COLON + items[5];
        }
        return brotherWFDInterfaceAddress;
    }

    /**
     * Returns null for a null or empty address, or the IP of the first ARP row whose hardware
     * address matches the derived interface MAC case-insensitively. It returns an empty string
     * when no row matches or the file can't be read.
     */
    private String getIPViaMacFromARPFile(String wfdPrimaryAddress) {
        if (wfdPrimaryAddress == null || wfdPrimaryAddress.length() <= 0) {
            return null;
        }
        String brotherWFDInterfaceAddress = calculateBrotherWFDInterfaceAddress(wfdPrimaryAddress);
        List<String> arpArrays = readFileLines(ARP_FILE_PATH);
        if (arpArrays != null && arpArrays.size() > 1) {
            // Row 0 is the column header. Splitting on single spaces leaves empty tokens where
            // columns are padded, so those are dropped before the columns are indexed.
            for (int i = 1; i < arpArrays.size(); i++) {
                String[] items = arpArrays.get(i).split(" ");
                List<String> arpItems = new ArrayList<String>();
                for (String item : items) {
                    if (item != null && item.length() > 0) {
                        arpItems.add(item);
                    }
                }
                // A row needs more than four columns; column 3 is the hardware address and column
                // 0 the IP.
                if (arpItems.size() > 4) {
                    if (arpItems.get(3).equalsIgnoreCase(brotherWFDInterfaceAddress)) {
                        return arpItems.get(0);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads all lines as UTF-8; on an IOException the lines read so far are returned, so a missing
     * file gives an empty list.
     */
    private List<String> readFileLines(String path) {
        File file = new File(path);

        List<String> lines = new ArrayList<String>();

        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, UTF8_ENCODING);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
        } finally {
            // Each stream is closed on its own, and close ignores nulls and IOExceptions, so a
            // partly built chain is still released.
            close(fileInputStream);
            close(inputStreamReader);
            close(bufferedReader);
        }

        return lines;
    }

    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Decodes mMibToGet bit by bit: 1 Print, 2 Scan, 4 Fax, 8 Phoenix, 0x10 DeviceStatus. For
     * example, 5 yields Print and Fax, 31 yields all five, and higher bits are ignored.
     */
    private Set<Function> parseMibToGet() {
        Set<Function> mibs = new HashSet<Function>();
        if ((mMibToGet & 1) != 0) {
            mibs.add(Function.Print);
        }
        if ((mMibToGet & 2) != 0) {
            mibs.add(Function.Scan);
        }
        if ((mMibToGet & 4) != 0) {
            mibs.add(Function.Fax);
        }
        if ((mMibToGet & 8) != 0) {
            mibs.add(Function.Phoenix);
        }
        if ((mMibToGet & 0x10) != 0) {
            mibs.add(Function.DeviceStatus);
        }
        return mibs;
    }
}
