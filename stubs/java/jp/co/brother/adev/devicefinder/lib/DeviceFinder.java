/*
 * Stand-in for the outside device-finder library's DeviceFinder: SNMP queries and discovery of
 * network printers, written here from its callers; org.snmp4j does the protocol (SNMPv1,
 * community "public", UDP port 161). Discovery sends to the addresses in the system property
 * com.obvovan.broadcastAddress (comma list, default 255.255.255.255).
 */
package jp.co.brother.adev.devicefinder.lib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.util.Vector;

public class DeviceFinder {

    private static final String MAC_OID = "1.3.6.1.2.1.2.2.1.6.1";

    private int mSendingCount = 3;
    private int mTimeoutTime = 1000;

    public DeviceFinder() {
    }

    /** How many times a request is sent. */
    public void setSendingCount(int count) {
        mSendingCount = count;
    }

    /** How long to wait for answers, in ms. */
    public void setTimeoutTime(int timeout) {
        mTimeoutTime = timeout;
    }

    /**
     * SNMP GET of one OID. Octet strings that are text come back as text, others as "0x" and
     * colon-separated hex bytes ("0x00:80:77:31:01:07"); numbers in decimal. "" when nothing
     * answers or the agent has no such value.
     */
    public String getMibValue(String ip, String oid) {
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget<Address> target = target(ip);
            target.setRetries(Math.max(0, mSendingCount - 1));
            ResponseEvent<Address> event = snmp.send(request(oid), target);
            PDU response = event.getResponse();
            if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0) {
                return "";
            }
            return text(response.get(0).getVariable());
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            close(snmp);
        }
    }

    /** Every device that answers a discovery request. */
    public Vector<DevSet> discoverDevice(boolean tethering) {
        return discover(null);
    }

    /** The devices whose MAC address (hex digits, any case, with or without "0x" and colons) is mac. */
    public Vector<DevSet> discoverDeviceMacAddress(String mac, boolean tethering) {
        return discover(hexDigits(mac));
    }

    private Vector<DevSet> discover(final String mac) {
        final Vector<DevSet> found = new Vector<DevSet>();
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            ResponseListener listener = new ResponseListener() {
                @Override
                public <A extends Address> void onResponse(ResponseEvent<A> event) {
                    // A broadcast request stays open for further answers until it times out.
                    PDU response = event.getResponse();
                    if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0) {
                        return;
                    }
                    String deviceMac = hexDigits(text(response.get(0).getVariable()));
                    if (mac == null || mac.equals(deviceMac)) {
                        found.add(new DevSet(((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress()));
                    }
                }
            };
            for (int i = 0; i < mSendingCount; i++) {
                for (String address : System.getProperty("com.obvovan.broadcastAddress", "255.255.255.255").split(",")) {
                    CommunityTarget<Address> target = target(address.trim());
                    target.setRetries(0);
                    snmp.send(request(MAC_OID), target, null, listener);
                }
            }
            Thread.sleep(mTimeoutTime);
        } catch (IOException | RuntimeException | InterruptedException e) {
            // answers so far are kept
        } finally {
            close(snmp);
        }
        return found;
    }

    private CommunityTarget<Address> target(String ip) {
        CommunityTarget<Address> target = new CommunityTarget<Address>(
                GenericAddress.parse("udp:" + ip + "/161"), new OctetString("public"));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(mTimeoutTime);
        return target;
    }

    private static PDU request(String oid) {
        PDU pdu = new PDU();
        pdu.setType(PDU.GET);
        pdu.add(new VariableBinding(new OID(oid)));
        return pdu;
    }

    private static String text(Variable value) {
        if (value == null || value.isException()) {
            return "";
        }
        if (value instanceof OctetString && !((OctetString) value).isPrintable()) {
            return "0x" + ((OctetString) value).toHexString(':');
        }
        return value.toString();
    }

    private static String hexDigits(String mac) {
        return mac.replace("0x", "").replace(":", "").toLowerCase();
    }

    private static void close(Snmp snmp) {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
