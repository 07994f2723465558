// Stand-in for a network multifunction printer (MFC), a device this machine does not have: an SNMP
// agent (snmp4j, v2c, community "public") on a given loopback address, UDP port 161, that answers
// GET for the OIDs the network discovery and descriptors ask (listed in
// com.obvovan.sdk.network.discovery.NetworkConnectorDescriptor) from the settings below, and a
// print receiver on TCP port 9100 of the same address (MfcPrintReceiver).
package com.obvovan.standin;

import com.obvovan.sdk.network.discovery.NetworkConnectorDescriptor;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class MfcStandIn implements CommandResponder {
    public final String address;

    // Settings, read at each answer. MACs are colon-separated hex; the Wi-Fi Direct peer (P2P
    // device) address is wifiDirectMac with bit 0x80 of its fifth octet flipped.
    public String modelName = "Brother MFC-J0000DW";
    public String macAddress = "00:80:77:00:01:01";
    public String location = "Stand-in office";
    public String wifiDirectMac = "00:80:77:00:81:01";
    public String modelType = "PRINT_INKJET";
    public String pdl = "Jpeg_BH11";
    public String colors = "FullColor,BlackAndWhite";
    public String duplices = "Simplex,FlipOnLongEdge,FlipOnShortEdge";
    public String paperSizes = "Letter,Legal,A4,A5,A6,JISB5,Index4x6,PhotoL,Photo2L,Hagaki";
    public String feedingTrays = "AutoTray,Tray1";
    public String ejectionTrays = "Auto_Output";
    public String margins = "Normal,Borderless";
    public int phoenixVersion = 3;

    public final MfcPrintReceiver printReceiver;
    private Snmp snmp;

    public MfcStandIn(String address) {
        this.address = address;
        printReceiver = new MfcPrintReceiver(address);
    }

    public void start() throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 161)));
        snmp.addCommandResponder(this);
        snmp.listen();
        printReceiver.start();
    }

    public void stop() throws IOException {
        snmp.close();
        printReceiver.stop();
    }

    private Variable answer(String oid) {
        switch (oid) {
            case NetworkConnectorDescriptor.OID_MODEL_NAME: return text(modelName);
            case NetworkConnectorDescriptor.OID_MAC_ADDRESS: return OctetString.fromHexString(macAddress, ':');
            case NetworkConnectorDescriptor.OID_LOCATION: return text(location);
            case NetworkConnectorDescriptor.OID_WIDI_MAC: return OctetString.fromHexString(wifiDirectMac, ':');
            case NetworkConnectorDescriptor.OID_MODEL_TYPE: return text(modelType);
            case NetworkConnectorDescriptor.OID_PDL: return text(pdl);
            case NetworkConnectorDescriptor.OID_COLORS: return text(colors);
            case NetworkConnectorDescriptor.OID_DUPLICES: return text(duplices);
            case NetworkConnectorDescriptor.OID_PAPER_SIZES: return text(paperSizes);
            case NetworkConnectorDescriptor.OID_FEEDING_TRAYS: return text(feedingTrays);
            case NetworkConnectorDescriptor.OID_EJECTION_TRAYS: return text(ejectionTrays);
            case NetworkConnectorDescriptor.OID_PHOENIX_VERSION: return new Integer32(phoenixVersion);
            case NetworkConnectorDescriptor.OID_MARGINS: return text(margins);
            default: return Null.noSuchObject;
        }
    }

    private static Variable text(String value) {
        return new OctetString(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Any request other than GET, such as the GETNEXT or GETBULK a MIB walk sends, is dropped
        // without a reply, so a walking client times out, whereas an SNMP agent on a real device
        // answers those too.
        if (request == null || request.getType() != PDU.GET
                || !"public".equals(new String(event.getSecurityName(), StandardCharsets.US_ASCII))) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (VariableBinding binding : response.getVariableBindings()) {
            binding.setVariable(answer(binding.getOid().toDottedString()));
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (MessageException e) {
            e.printStackTrace();
        }
    }
}
