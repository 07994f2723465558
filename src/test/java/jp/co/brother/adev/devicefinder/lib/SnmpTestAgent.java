/*
 * Starts an snmp4j agent in the constructor and keeps it running until stop closes the session.
 * Each incoming PDU is cloned into a RESPONSE, whatever its type, and each binding gets the model
 * string, the MAC bytes or noSuchObject depending on its OID. The response goes back through the
 * event's own dispatcher, and the event is then marked processed.
 */
package jp.co.brother.adev.devicefinder.lib;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;

/** Test SNMP agent on ip:161 answering GETs for a printer's model name and MAC address. */
public class SnmpTestAgent {
    /**
     * hrDeviceDescr.1 of the host resources MIB; MAC_OID is ifPhysAddress.1 of the interfaces
     * table.
     */
    public static final String MODEL_OID = "1.3.6.1.2.1.25.3.2.1.3.1";
    public static final String MAC_OID = "1.3.6.1.2.1.2.2.1.6.1";

    private final Snmp mSnmp;

    public SnmpTestAgent(String ip, final String model, final byte[] mac) throws IOException {
        // snmp4j parses "address/port" strings, so this binds UDP port 161 on ip.
        mSnmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(ip + "/161")));
        mSnmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                // Cloning keeps the request id and bindings, so the client can match the answer to
                // its request.
                PDU response = (PDU) event.getPDU().clone();
                response.setType(PDU.RESPONSE);
                for (VariableBinding vb : response.getVariableBindings()) {
                    // Unknown OIDs get noSuchObject in the binding instead of an error status on
                    // the PDU.
                    Variable value = Null.noSuchObject;
                    if (vb.getOid().equals(new OID(MODEL_OID))) {
                        value = new OctetString(model);
                    } else if (vb.getOid().equals(new OID(MAC_OID))) {
                        value = new OctetString(mac);
                    }
                    vb.setVariable(value);
                }
                try {
                    event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                            event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
                            response, event.getMaxSizeResponsePDU(), event.getStateReference(),
                            new StatusInformation());
                } catch (MessageException e) {
                    throw new IllegalStateException(e);
                }
                // Marks the event as handled for the message dispatcher once the response is sent.
                event.setProcessed(true);
            }
        });
        // Nothing is received until listen starts the transport.
        mSnmp.listen();
    }

    public void stop() throws IOException {
        mSnmp.close();
    }
}
