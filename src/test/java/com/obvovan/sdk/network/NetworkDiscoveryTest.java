package com.obvovan.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor.DeviceQueryKey;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkPrinterConnectorDiscovery;
import com.obvovan.standin.MfcStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiscoveryTest {
    private MfcStandIn mfc;

    @Before
    public void setUp() throws Exception {
        System.setProperty("com.obvovan.broadcastAddress", "127.0.0.1");
        mfc = new MfcStandIn("127.0.0.1");
        mfc.start();
    }

    @After
    public void tearDown() throws Exception {
        mfc.stop();
    }

    @Test
    public void broadcastDiscoveryReportsTheMfcAgainAfterARestart() throws Exception {
        BrotherMFCNetworkPrinterConnectorDiscovery discovery =
                BrotherMFCNetworkPrinterConnectorDiscovery.createBroadcastDiscovery(RuntimeEnvironment.getApplication());
        List<ConnectorDescriptor> found = discovery.discover();
        assertEquals(1, found.size());
        ConnectorDescriptor mfcDescriptor = found.get(0);
        assertTrue(mfcDescriptor instanceof BrotherMFCNetworkConnectorDescriptor);
        assertEquals("127.0.0.1", mfcDescriptor.getDescriptorIdentifier());
        assertEquals("Brother MFC-J0000DW", mfcDescriptor.getModelName());
        assertEquals("0x00:80:77:00:01:01", mfcDescriptor.getStringValue(DeviceQueryKey.InterfaceMacAddress));
        assertEquals("0x00:80:77:00:81:01", mfcDescriptor.getStringValue(DeviceQueryKey.WidiMac));
        assertEquals("Stand-in office", mfcDescriptor.getStringValue(DeviceQueryKey.Location));

        LinkedBlockingQueue<ConnectorDescriptor> reported = new LinkedBlockingQueue<>();
        for (int run = 0; run < 2; run++) {
            discovery.startDiscover(reported::add);
            assertEquals("127.0.0.1", reported.poll(10, TimeUnit.SECONDS).getDescriptorIdentifier());
            discovery.stopDiscover();
        }
    }

    @Test
    public void descriptorFromAnAddressResolvesTheDeviceAndItsCapabilities() {
        BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor("127.0.0.1");
        assertTrue(descriptor.support(ConnectorDescriptor.Function.Print));
        IConnector connector = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
        assertTrue(connector instanceof NetworkConnector);
        assertEquals("127.0.0.1", connector.getConnectorIdentifier());
        assertEquals(PrinterModelType.PRINT_INKJET, connector.getDevice().printer.modelType);
        assertEquals(PrinterPDL.Jpeg_BH11, connector.getDevice().printer.printerPDL);
        assertTrue(connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor));
        assertEquals(BrotherDevicePresets.Duplices.DUPLEX_MODELS, connector.getDevice().printer.capabilities.duplices);
        assertTrue(connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1));
        assertEquals(3, connector.getDevice().phoenix.version);

        BrotherMFCNetworkConnectorDescriptor silent = new BrotherMFCNetworkConnectorDescriptor("127.0.0.9");
        assertEquals("Default Device", silent.getModelName());
        assertNull(silent.getStringValue(DeviceQueryKey.InterfaceMacAddress));
        assertFalse(silent.support(ConnectorDescriptor.Function.Print));
        assertNull(silent.createConnector(CountrySpec.fromISO_3166_1_Alpha2("")));
    }
}
