package com.obvovan.sdk.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Network controls used to find the address that device searches are sent to.
 */
public class BrNetworkController {

    /**
     * Setting (system property) with the default search addresses, a comma-separated list.
     */
    private static final String BROADCAST_ADDRESS_SETTING = "com.obvovan.broadcastAddress";

    public static abstract class NetworkControl {

        /**
         * The fallback search address: the first address of the setting.
         */
        protected final InetAddress BCASTADR_DEFAULT = getDefaultBroadcastAddresses().get(0);

        public abstract boolean isConnected();

        public abstract InetAddress getBroadcastAddress();

        /**
         * The addresses of the setting, "255.255.255.255" unless it is set.
         */
        public static List<InetAddress> getDefaultBroadcastAddresses() {
            List<InetAddress> addresses = new ArrayList<>();
            // Entries are trimmed, so "a, b" works. One that fails to resolve is logged and
            // skipped, and the rest keep their order.
            for (String address : System.getProperty(BROADCAST_ADDRESS_SETTING, "255.255.255.255").split(",")) {
                try {
                    addresses.add(InetAddress.getByName(address.trim()));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            return addresses;
        }

        /**
         * Reverses the byte order, e.g. a little-endian address into network order.
         */
        protected byte[] toReverse(byte[] bytes) {
            // For example, {1, 2, 3, 4} gives {4, 3, 2, 1}. The input array is left as it is.
            byte[] reversed = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                reversed[i] = bytes[bytes.length - 1 - i];
            }
            return reversed;
        }

        /**
         * The broadcast address of the first IPv4 address on the interface holding addr, or
         * defaultAddress when there is none.
         */
        public static InetAddress getBroadcastAddress(InetAddress addr, InetAddress defaultAddress) {
            try {
                // This is null when no local interface holds addr, and then defaultAddress is
                // returned.
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(addr);
                if (networkInterface != null) {
                    for (InterfaceAddress ifAddress : networkInterface.getInterfaceAddresses()) {
                        // IPv6 addresses have no broadcast, so only IPv4 entries can match.
                        if (ifAddress.getAddress() instanceof Inet4Address && ifAddress.getBroadcast() != null) {
                            return ifAddress.getBroadcast();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return defaultAddress;
        }
    }
}
