/*
 * Builds a connector for a multifunction printer at one IP address by asking the device for its
 * print capabilities and filling a Device record from the answer. createConnector sends one query
 * for a fixed set of OIDs to the descriptor's own address and takes that address's map of OID to
 * value from the result. Each text answer is turned into enum constants through list, or through
 * first when a single value is wanted. The Device, with its printer, capabilities and, when
 * reported, a phoenix version, is wrapped in a NetworkConnector.
 */
package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.discovery.NetworkConnectorDescriptor;

import org.snmp4j.smi.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A multifunction printer at an IP address.
 */
public class BrotherMFCNetworkConnectorDescriptor extends NetworkConnectorDescriptor {

    public BrotherMFCNetworkConnectorDescriptor(String ipAddress) {
        super(ipAddress);
    }

    /**
     * Asks the device for its printer part (see NetworkConnectorDescriptor for the OIDs). Null
     * when the device does not answer.
     */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        // Only this descriptor's address is queried, so the result is looked up by that same
        // address to get its answers.
        Map<String, Variable> answer = query(Collections.singletonList(mIpAddress), OID_MODEL_TYPE, OID_PDL,
                OID_COLORS, OID_DUPLICES, OID_PAPER_SIZES, OID_FEEDING_TRAYS, OID_EJECTION_TRAYS,
                OID_PHOENIX_VERSION, OID_MARGINS).get(mIpAddress);
        // A device without the Print function also gives null, even when it did answer the query.
        if (!support(Function.Print) || answer == null) {
            return null;
        }

        Device device = new Device();
        device.modelName = getModelName();
        String macAddress = getStringValue(DeviceQueryKey.InterfaceMacAddress);
        // Every "0x" in the MAC text is removed; a missing MAC stays null.
        device.macaddress = macAddress == null ? null : macAddress.replace("0x", "");
        device.printer = new Printer();
        // Only the first listed constant is kept, and an empty answer leaves the field null.
        device.printer.modelType = first(PrinterModelType.class, answer.get(OID_MODEL_TYPE));
        device.printer.printerPDL = first(PrinterPDL.class, answer.get(OID_PDL));
        PrintCapabilities capabilities = new PrintCapabilities();
        capabilities.colorTypes = list(ColorProcessing.class, answer.get(OID_COLORS));
        capabilities.duplices = list(Duplex.class, answer.get(OID_DUPLICES));
        capabilities.paperSizes = list(MediaSize.class, answer.get(OID_PAPER_SIZES));
        capabilities.paperFeedingTrays = list(PaperFeedingTray.class, answer.get(OID_FEEDING_TRAYS));
        capabilities.paperEjectionTray = list(PaperEjectionTray.class, answer.get(OID_EJECTION_TRAYS));
        capabilities.margins = list(PrintMargin.class, answer.get(OID_MARGINS));
        device.printer.capabilities = capabilities;
        // The phoenix part is created only when the device answered that OID; otherwise
        // device.phoenix is left as it is.
        if (answer.get(OID_PHOENIX_VERSION) != null) {
            device.phoenix = new Device.Phoenix();
            device.phoenix.version = answer.get(OID_PHOENIX_VERSION).toInt();
        }
        return new NetworkConnector(mIpAddress, device);
    }

    /**
     * The constants named in a comma-separated answer; empty when there is none.
     */
    private static <E extends Enum<E>> List<E> list(Class<E> type, Variable value) {
        // A fresh list is returned each time, so an empty answer gives an empty list rather than
        // null.
        List<E> values = new ArrayList<>();
        String names = text(value);
        if (names != null && !names.isEmpty()) {
            // Names are split on commas and trimmed, and duplicates are kept: "A4, A4" gives [A4,
            // A4].
            for (String name : names.split(",")) {
                // Enum.valueOf throws IllegalArgumentException for a name that is no constant of
                // the type, and nothing here or in createConnector catches it.
                values.add(Enum.valueOf(type, name.trim()));
            }
        }
        return values;
    }

    private static <E extends Enum<E>> E first(Class<E> type, Variable value) {
        List<E> values = list(type, value);
        return values.isEmpty() ? null : values.get(0);
    }
}
