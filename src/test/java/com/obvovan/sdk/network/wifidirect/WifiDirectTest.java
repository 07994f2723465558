/*
 * Tests Wi-Fi Direct discovery, connection and printing through WifiDirectManager.
 * ShadowWifiP2pManager holds four peers, and an MfcStandIn listens at 127.0.0.1. Every listener
 * callback appends to results on the main looper. waitForResults idles that looper until the
 * expected count arrives, then checks the count is exact. setUp creates the manager and drops any
 * existing group, then clears results so each test sees only its own callbacks.
 */
package com.obvovan.sdk.network.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.standin.MfcPrintReceiver;
import com.obvovan.standin.MfcStandIn;
import com.obvovan.standin.ShadowWifiP2pManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    /**
     * The tests expect this lower-case form back from discovery and from the connector, even
     * though setUp registers the peer in upper case.
     */
    private static final String MFC_P2P_ADDRESS = "02:80:77:ab:01:01";

    private final Context context = RuntimeEnvironment.getApplication();
    private MfcStandIn mfc;
    private WifiDirectManager manager;
    /**
     * Collects every callback in arrival order: status strings, WifiDirectDeviceInfo objects or
     * connectors. Tests read entries by index.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mfc = new MfcStandIn("127.0.0.1");
        // Set before start, like the other MfcStandIn settings.
        mfc.wifiDirectMac = "02:80:77:ab:81:01";
        mfc.start();
        // The four peers differ in name, address, type string and IP. The last peer has a null IP,
        // and the connect test uses it as the peer that fails.
        ShadowWifiP2pManager.addPeer("DIRECT-5C-ADS-1000W", "02:80:77:00:02:02", "3-0050F204-2", "127.0.0.1");
        ShadowWifiP2pManager.addPeer("DIRECT-6D-QL-820NWB", "02:80:77:00:03:03", "3-0050F204-1", "127.0.0.1");
        ShadowWifiP2pManager.addPeer("DIRECT-4A-MFC-J0000DW", MFC_P2P_ADDRESS.toUpperCase(), "3-0050F204-5", "127.0.0.1");
        ShadowWifiP2pManager.addPeer("DIRECT-7E-MFC-L0000DW", "02:80:77:00:04:04", "3-0050F204-5", null);

        WifiDirectControl control = new WifiDirectControl();
        // the app's order: wait for P2P, drop any group (called back on failure too), then go on
        control.startWiFiP2pManager(context, () -> {
            // The manager exists only once startWiFiP2pManager calls back, so it stays null until
            // waitForResults runs the looper.
            manager = new WifiDirectManager(context, new Handler(Looper.getMainLooper()), control);
            manager.disconnect(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    results.add("disconnected");
                }

                @Override
                public void onFailure(int reason) {
                    // The failure path adds the same entry as success, so setUp goes on either
                    // way.
                    results.add("disconnected");
                }
            });
        });
        // Waits for the single "disconnected" entry, then clears it.
        waitForResults(1);
        results.clear();
    }

    @After
    public void tearDown() throws Exception {
        mfc.stop();
    }

    private void waitForResults(int count) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds. The count must match exactly, so an extra
        // callback fails too.
        for (int i = 0; i < 300 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, results.size());
    }

    private void connect(String address) {
        WifiDirectDeviceInfo info = new WifiDirectDeviceInfo();
        info.setWifiDirectAddress(address);
        // The outcome is queued either as the connector or as "failed".
        manager.connectToPeer(info, true, false, new WifiDirectInterface.OnDeviceConnectionListener() {
            @Override
            public void onDeviceConnected(IConnector connector) {
                results.add(connector);
            }

            @Override
            public void onConnectionFailure() {
                results.add("failed");
            }
        });
    }

    private NetworkConnector connectToMfc() throws InterruptedException {
        results.clear();
        // results is cleared first so that get(0) is this connection's outcome.
        connect(MFC_P2P_ADDRESS);
        waitForResults(1);
        return (NetworkConnector) results.get(0);
    }

    @Test
    public void discoveryReportsTheMfcPeerOnly() throws Exception {
        manager.startDiscovery(new WifiDirectInterface.OnDeviceQueryListener() {
            @Override
            public void onDeviceFound(WifiDirectDeviceInfo deviceInfo) {
                results.add(deviceInfo);
            }

            @Override
            public void onQueryStopped() {
                results.add("stopped");
            }
        }, true);
        // the scanner and the label printer come first in the peer list and are skipped
        waitForResults(2);
        // The MFC peer without an IP is reported first, then the one at MFC_P2P_ADDRESS. The exact
        // count of 2 also rules out a "stopped" entry within the wait.
        assertEquals("Brother MFC-L0000DW", ((WifiDirectDeviceInfo) results.get(0)).getModelName());
        WifiDirectDeviceInfo found = (WifiDirectDeviceInfo) results.get(1);
        assertEquals("Brother MFC-J0000DW", found.getModelName());
        assertEquals("DIRECT-4A-MFC-J0000DW", found.getWifiDirectName());
        assertEquals(MFC_P2P_ADDRESS, found.getWifiDirectAddress());
    }

    @Test
    public void connectingBuildsTheMfcConnectorOrFailsWhenThePeerRefuses() throws Exception {
        // This peer has no IP, so the connection has to fail.
        connect("02:80:77:00:04:04");
        waitForResults(1);
        assertEquals("failed", results.get(0));

        // Drops the failed attempt before the working connection.
        manager.disconnect();
        NetworkConnector connector = connectToMfc();
        assertEquals("127.0.0.1", connector.getConnectorIdentifier());
        assertEquals("Brother MFC-J0000DW", connector.getDevice().modelName);
        assertEquals(MFC_P2P_ADDRESS, connector.getDevice().macaddress);
    }

    @Test
    public void printJobThroughTheWifiDirectConnectorReachesTheMfc() throws Exception {
        Bitmap page = Bitmap.createBitmap(200, 280, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The job is built with a null callback.
        PrintJob job = new PrintJob(new PrintParameters(), context, Collections.singletonList(file), null);
        assertEquals(Job.JobState.SuccessJob, connectToMfc().submit(job));
        // Takes the job the MFC received, waiting up to the given timeout. One ended job with one
        // page shows the whole PNG arrived.
        MfcPrintReceiver.Job got = mfc.printReceiver.nextJob(30000);
        assertTrue(got.ended);
        assertEquals(1, got.pages.size());
    }
}
