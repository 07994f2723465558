package com.obvovan.sdk.network.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device at an IP address, read over SNMP (v2c, community "public", UDP port 161) when the
 * descriptor is built. A device that does not answer keeps no values and is named "Default Device".
 *
 * The OIDs the network SDK asks, and the stand-in devices in stubs/ answer:
 * <pre>
 * ModelName            1.3.6.1.2.1.25.3.2.1.3.1      hrDeviceDescr, e.g. "Brother QL-820NWB"
 * InterfaceMacAddress  1.3.6.1.2.1.2.2.1.6.1         ifPhysAddress, 6 octets, kept as "0xaa:bb:cc:dd:ee:ff"
 * Location             1.3.6.1.2.1.1.6.0             sysLocation
 * WidiMac              1.3.6.1.4.1.2435.2.4.100.1.0  Wi-Fi Direct interface MAC, 6 octets, kept as above
 * For the multifunction printer's connector (Device.printer); the lists are the SDK's constant
 * names, comma-separated:
 * model type           1.3.6.1.4.1.2435.2.4.100.2.0  PrinterModelType, e.g. "PRINT_INKJET"
 * PDL                  1.3.6.1.4.1.2435.2.4.100.3.0  PrinterPDL, e.g. "Jpeg_BH11"
 * colours              1.3.6.1.4.1.2435.2.4.100.4.0  ColorProcessing list
 * duplex               1.3.6.1.4.1.2435.2.4.100.5.0  Duplex list
 * paper sizes          1.3.6.1.4.1.2435.2.4.100.6.0  MediaSize list
 * paper feeding trays  1.3.6.1.4.1.2435.2.4.100.7.0  PaperFeedingTray list
 * paper ejection trays 1.3.6.1.4.1.2435.2.4.100.8.0  PaperEjectionTray list
 * phoenix version      1.3.6.1.4.1.2435.2.4.100.9.0  Integer
 * margins              1.3.6.1.4.1.2435.2.4.100.10.0 PrintMargin list
 * </pre>
 */
public abstract class NetworkConnectorDescriptor extends ConnectorDescriptor {
    public static final String OID_MODEL_NAME = "1.3.6.1.2.1.25.3.2.1.3.1";
    public static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";
    public static final String OID_LOCATION = "1.3.6.1.2.1.1.6.0";
    public static final String OID_WIDI_MAC = "1.3.6.1.4.1.2435.2.4.100.1.0";
    public static final String OID_MODEL_TYPE = "1.3.6.1.4.1.2435.2.4.100.2.0";
    public static final String OID_PDL = "1.3.6.1.4.1.2435.2.4.100.3.0";
    public static final String OID_COLORS = "1.3.6.1.4.1.2435.2.4.100.4.0";
    public static final String OID_DUPLICES = "1.3.6.1.4.1.2435.2.4.100.5.0";
    public static final String OID_PAPER_SIZES = "1.3.6.1.4.1.2435.2.4.100.6.0";
    public static final String OID_FEEDING_TRAYS = "1.3.6.1.4.1.2435.2.4.100.7.0";
    public static final String OID_EJECTION_TRAYS = "1.3.6.1.4.1.2435.2.4.100.8.0";
    public static final String OID_PHOENIX_VERSION = "1.3.6.1.4.1.2435.2.4.100.9.0";
    public static final String OID_MARGINS = "1.3.6.1.4.1.2435.2.4.100.10.0";

    private static final int SNMP_PORT = 161;
    private static final int TIMEOUT_MS = 1000;
    private static final String DEFAULT_DEVICE = "Default Device";

    protected final String mIpAddress;

    /**
     * Queries the device before returning, so building a descriptor can block for up to
     * TIMEOUT_MS. Answers are keyed by the responder's dotted address, so ipAddress must be in
     * that form or nothing is kept.
     */
    protected NetworkConnectorDescriptor(String ipAddress) {
        mIpAddress = ipAddress;
        Map<String, Variable> answer = query(Collections.singletonList(ipAddress),
                OID_MODEL_NAME, OID_MAC_ADDRESS, OID_LOCATION, OID_WIDI_MAC).get(ipAddress);
        if (answer != null) {
            keep(DeviceQueryKey.ModelName, text(answer.get(OID_MODEL_NAME)));
            keep(DeviceQueryKey.InterfaceMacAddress, macText(answer.get(OID_MAC_ADDRESS)));
            keep(DeviceQueryKey.Location, text(answer.get(OID_LOCATION)));
            keep(DeviceQueryKey.WidiMac, macText(answer.get(OID_WIDI_MAC)));
        }
    }

    /**
     * Only values that came back are stored. A missing one leaves its key unset rather than empty.
     */
    private void keep(DeviceQueryKey key, String value) {
        if (value != null) {
            setConnectorValue(key, new AsnOctets(value));
        }
    }

    @Override
    public String getModelName() {
        String modelName = getStringValue(DeviceQueryKey.ModelName);
        // Discovery filters on this name, so a device that did not answer is matched as "Default
        // Device".
        return modelName != null ? modelName : DEFAULT_DEVICE;
    }

    @Override
    public String getDescriptorIdentifier() {
        return mIpAddress;
    }

    /**
     * Only a device that answered can print.
     */
    @Override
    public boolean support(Function function) {
        return function == Function.Print && getStringValue(DeviceQueryKey.ModelName) != null;
    }

    /**
     * An octet string as text, or null for any other value.
     */
    protected static String text(Variable value) {
        // The bytes are decoded as UTF-8. A missing binding gives null, since null is no
        // OctetString.
        return value instanceof OctetString ? new String(((OctetString) value).getValue(), StandardCharsets.UTF_8) : null;
    }

    private static String macText(Variable value) {
        // Octets are joined with colons. For example, 00 11 22 33 44 55 gives
        // "0x00:11:22:33:44:55".
        return value instanceof OctetString ? "0x" + ((OctetString) value).toHexString() : null;
    }

    /**
     * Sends one SNMP GET of the OIDs to each address and collects the answers by the IP that
     * answered, for up to TIMEOUT_MS (less once every address has answered). A broadcast address
     * gets answers from every device that hears it. Exceptions (no such object) are left out.
     */
    protected static Map<String, Map<String, Variable>> query(List<String> addresses, String... oids) {
        // A concurrent map, because the listener runs on the SNMP transport's thread while this
        // thread polls.
        final Map<String, Map<String, Variable>> answers = new ConcurrentHashMap<>();
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            // Not cancelled on an answer, so a request to a broadcast address hears every device.
            ResponseListener listener = new ResponseListener() {
                @Override
                public <A extends Address> void onResponse(ResponseEvent<A> event) {
                    PDU response = event.getResponse();
                    if (response == null || !(event.getPeerAddress() instanceof IpAddress)) {
                        return;
                    }
                    Map<String, Variable> values = new HashMap<>();
                    for (VariableBinding binding : response.getVariableBindings()) {
                        if (!binding.isException()) {
                            values.put(binding.getOid().toDottedString(), binding.getVariable());
                        }
                    }
                    // A second answer from the same IP replaces the first. Responders not in
                    // addresses are kept too.
                    answers.put(((IpAddress) event.getPeerAddress()).getInetAddress().getHostAddress(), values);
                }
            };
            for (String address : addresses) {
                PDU pdu = new PDU();
                for (String oid : oids) {
                    pdu.add(new VariableBinding(new OID(oid)));
                }
                CommunityTarget<UdpAddress> target = new CommunityTarget<>(
                        new UdpAddress(InetAddress.getByName(address), SNMP_PORT), new OctetString("public"));
                target.setVersion(SnmpConstants.version2c);
                target.setTimeout(TIMEOUT_MS);
                // With no retries, one lost datagram means that address is missing from this
                // round.
                target.setRetries(0);
                // The send is asynchronous, and answers arrive only through the listener.
                snmp.send(pdu, target, null, listener);
            }
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // A broadcast target never answers as itself, so with one in the list this always
            // waits the full TIMEOUT_MS. Two listed addresses that both answer after 40 ms end the
            // wait after about 40 ms.
            while (!answers.keySet().containsAll(addresses) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (IOException e) {
            // If opening or sending fails, the answers gathered so far are returned, possibly
            // none.
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns what was collected so far.
            Thread.currentThread().interrupt();
        } finally {
            if (snmp != null) {
                try {
                    // Closing stops listening, so answers that arrive later are dropped.
                    snmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return answers;
    }
}
