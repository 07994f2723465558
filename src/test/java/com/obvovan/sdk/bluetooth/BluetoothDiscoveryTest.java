/*
 * Checks that each series' Bluetooth discovery (QL, RJ, PJ) turns only the bonded printers of its
 * own series into connectors. setUp bonds four named devices: one printer per series and a
 * headset. discoverConnectors waits for four distinct descriptors, so every discovery must report
 * all four bonded devices. It then stops the discovery and keeps only the non-null connectors that
 * createConnector returns.
 */
package com.obvovan.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.RJModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDiscoveryTest {
    /**
     * The default adapter, enabled and given the bonded devices in setUp, is handed to every
     * discovery.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Reading bonded devices and their names needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The discoveries run against an enabled adapter.
        shadowOf(adapter).setEnabled(true);
        // A LinkedHashSet keeps the bonded devices in insertion order.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:80:92:00:00:01", "QL-820NWB1234"));
        bonded.add(device("00:80:92:00:00:02", "RJ-4250WB5678"));
        bonded.add(device("00:80:92:00:00:03", "PJ-763MFi9012"));
        // Headset fits none of the series, so no discovery should make a connector for it.
        bonded.add(device("00:80:92:00:00:04", "Headset"));
        shadowOf(adapter).setBondedDevices(bonded);
    }

    private static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        // BluetoothDevice has no public name setter, so the name is set through its shadow.
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Runs a discovery as the print service does and returns the connectors its descriptors make.
     */
    private static List<IConnector> discoverConnectors(ConnectorManager discovery) throws InterruptedException {
        List<ConnectorDescriptor> reported = new ArrayList<>();
        // One count per bonded device, so the await fails the test unless all four distinct
        // descriptors arrive within 10 seconds.
        CountDownLatch allReported = new CountDownLatch(4);
        discovery.startDiscover(descriptor -> {
            // The callback may run off the test thread, so the list is guarded by its own lock.
            synchronized (reported) {
                // the QL discovery reports every device again each round
                if (!reported.contains(descriptor)) {
                    reported.add(descriptor);
                    allReported.countDown();
                }
            }
        });
        assertTrue(allReported.await(10, TimeUnit.SECONDS));
        discovery.stopDiscover();
        List<IConnector> connectors = new ArrayList<>();
        synchronized (reported) {
            for (ConnectorDescriptor descriptor : reported) {
                // An empty country code is passed, and a null connector means the descriptor's
                // device is not of that series.
                IConnector connector = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
                if (connector != null) {
                    connectors.add(connector);
                }
            }
        }
        return connectors;
    }

    @Test
    public void eachSeriesDiscoveryMakesConnectorsForItsOwnPrintersOnly() throws Exception {
        List<IConnector> ql = discoverConnectors(new QLSeriesConnectorDiscovery(adapter));
        assertEquals(1, ql.size());
        assertEquals("00:80:92:00:00:01", ql.get(0).getConnectorIdentifier());
        // The model comes from the device name "QL-820NWB1234", in which text follows the model.
        assertEquals(QLModel.QL_820NWB, ((QLSeriesConnector) ql.get(0)).getQLPrinter().model);

        List<IConnector> rj = discoverConnectors(new RJSeriesConnectorDiscovery(adapter));
        assertEquals(1, rj.size());
        assertEquals("00:80:92:00:00:02", rj.get(0).getConnectorIdentifier());
        assertEquals(RJModel.RJ_4250WB, ((RJSeriesConnector) rj.get(0)).getRJPrinter().model);
        // The connector made from the bonded RJ device must also pass its own validate check.
        assertTrue(rj.get(0).validate());

        List<IConnector> pj = discoverConnectors(new PJSeriesConnectorDiscovery(adapter));
        assertEquals(1, pj.size());
        assertEquals("00:80:92:00:00:03", pj.get(0).getConnectorIdentifier());
        assertEquals(PJModel.PJ_763MFi, ((PJSeriesConnector) pj.get(0)).getPJPrinter().model);
    }
}
