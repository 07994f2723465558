/*
 * Tests network discovery, connector creation, printing and Wi-Fi switching against one MfcStandIn
 * and three LabelPrinterStandIn printers listening on loopback addresses. setUp starts all four
 * before each test and tearDown stops them, so every test begins with fresh devices. The print
 * tests build a one-page PNG with page(), submit a series job through a connector made from a
 * descriptor, then wait for the printer to record the page. The Wi-Fi tests reshape Robolectric's
 * WifiManager shadow and run the main looper to drive WifiDispatchControl's listener.
 */
package com.obvovan.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor.DeviceQueryKey;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.esprint.PJSeriesPrintJob;
import com.obvovan.sdk.esprint.QLPrintParameters;
import com.obvovan.sdk.esprint.QLSeriesPrintJob;
import com.obvovan.sdk.esprint.RJPrintParameters;
import com.obvovan.sdk.esprint.RJSeriesPrintJob;
import com.obvovan.sdk.network.discovery.NetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkPrinterConnectorDiscovery;
import com.obvovan.sdk.network.wifi.WifiDispatchControl;
import com.obvovan.sdk.network.wifi.WifiDispatchControl.WifiDispatchControlListener;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.standin.LabelPrinterStandIn;
import com.obvovan.standin.MfcStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in MFC at 127.0.0.1 and stand-in label printers QL at .2, RJ at .3, PJ at .4.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Each printer gets its own directory from here, and page() writes its PNG here; JUnit deletes
     * the folder after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MfcStandIn mfc;
    /**
     * Filled in setUp in the order of models, so index 0 is the QL printer at .2, index 1 the RJ
     * at .3 and index 2 the PJ at .4; the print tests pick printers by these indexes.
     */
    private final List<LabelPrinterStandIn> labelPrinters = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mfc = new MfcStandIn("127.0.0.1");
        mfc.start();
        // The array position sets the address: entry i listens at 127.0.0.(i+2).
        String[] models = {"QL-820NWB", "RJ-4250WB", "PJ-773"};
        for (int i = 0; i < models.length; i++) {
            LabelPrinterStandIn printer = new LabelPrinterStandIn(models[i], folder.newFolder());
            // The last MAC byte is i+2, the same as the last address octet; for the QL printer (i
            // = 0) that gives the value the tests expect, "0x00:80:77:31:01:02".
            printer.startNetwork("127.0.0." + (i + 2), new byte[] {0, (byte) 0x80, 0x77, 0x31, 1, (byte) (i + 2)});
            labelPrinters.add(printer);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failing one, so no device started in setUp outlives its
        // test.
        mfc.stop();
        for (LabelPrinterStandIn printer : labelPrinters) {
            printer.stop();
        }
    }

    /**
     * Returns the single descriptor whose identifier equals ip. A second match fails assertNull.
     * The final assertTrue fails when nothing matched, because isInstance(null) is false, and also
     * when the match has the wrong class. Other devices in the list are ignored.
     */
    private static ConnectorDescriptor only(List<ConnectorDescriptor> found, Class<?> type, String ip) {
        ConnectorDescriptor match = null;
        for (ConnectorDescriptor descriptor : found) {
            if (ip.equals(descriptor.getDescriptorIdentifier())) {
                assertNull(match);
                match = descriptor;
            }
        }
        assertTrue(type.isInstance(match));
        return match;
    }

    @Test
    public void broadcastDiscoveryReportsEachFamilyWithModelMacAndLocation() throws Exception {
        ConnectorDescriptor mfcDescriptor = only(BrotherMFCNetworkPrinterConnectorDiscovery
                .createBroadcastDiscovery(RuntimeEnvironment.getApplication()).discover(),
                BrotherMFCNetworkConnectorDescriptor.class, "127.0.0.1");
        assertEquals("Brother MFC-J0000DW", mfcDescriptor.getModelName());
        // The interface MAC and WidiMac are separate keys, and each has its own expected value.
        assertEquals("0x00:80:77:00:01:01", mfcDescriptor.getStringValue(DeviceQueryKey.InterfaceMacAddress));
        assertEquals("0x00:80:77:00:81:01", mfcDescriptor.getStringValue(DeviceQueryKey.WidiMac));
        assertEquals("Stand-in office", mfcDescriptor.getStringValue(DeviceQueryKey.Location));

        // The discovery is given three models, but only one of them is running, so exactly one
        // result is expected.
        List<ConnectorDescriptor> ql = new QLSeriesNetConnectorDiscovery(new String[] {"QL-1110NWB", "QL-820NWB", "QL-810W"}).discover();
        assertEquals(1, ql.size());
        only(ql, QLSeriesNetConnectorDescriptor.class, "127.0.0.2");
        // Because the size is 1, get(0) is the same descriptor that only() has just checked.
        assertEquals("Brother QL-820NWB", ql.get(0).getModelName());
        assertEquals("0x00:80:77:31:01:02", ql.get(0).getStringValue(DeviceQueryKey.InterfaceMacAddress));
        assertEquals("Stand-in QL-820NWB", ql.get(0).getStringValue(DeviceQueryKey.Location));

        // The series discoveries run as the print service runs them: started, stopped, started again.
        LinkedBlockingQueue<ConnectorDescriptor> reported = new LinkedBlockingQueue<>();
        // Each discovery runs twice. This checks that a discovery still reports after stopDiscover
        // and a second startDiscover.
        ConnectorManager[] discoveries = {
                new RJSeriesNetConnectorDiscovery(new String[] {"RJ-2050", "RJ-2140", "RJ-2150", "RJ-4250WB"}),
                new PJSeriesNetConnectorDiscovery(new String[] {"PJ-773"})};
        for (int run = 0; run < 2; run++) {
            for (ConnectorManager discovery : discoveries) {
                discovery.startDiscover(reported::add);
                // The wait is up to 10 seconds. On timeout poll returns null, which fails the
                // instanceof check below.
                ConnectorDescriptor descriptor = reported.poll(10, TimeUnit.SECONDS);
                discovery.stopDiscover();
                assertTrue(descriptor instanceof RJSeriesNetConnectorDescriptor || descriptor instanceof PJSeriesNetConnectorDescriptor);
                // Both discoveries report into the one shared queue, so the descriptor's class
                // decides which model name is expected.
                assertEquals(descriptor instanceof RJSeriesNetConnectorDescriptor ? "Brother RJ-4250WB" : "Brother PJ-773", descriptor.getModelName());
            }
        }
    }

    @Test
    public void descriptorFromAnAddressResolvesTheDeviceAndCreatesItsConnector() {
        // The descriptor is built from the address alone, so the device details asserted below
        // come from the MfcStandIn at that address. An empty country code is passed.
        IConnector connector = new BrotherMFCNetworkConnectorDescriptor("127.0.0.1").createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
        assertTrue(connector instanceof NetworkConnector);
        assertEquals("127.0.0.1", connector.getConnectorIdentifier());
        assertEquals(PrinterModelType.PRINT_INKJET, connector.getDevice().printer.modelType);
        assertEquals(PrinterPDL.Jpeg_BH11, connector.getDevice().printer.printerPDL);
        assertTrue(connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor));
        assertEquals(BrotherDevicePresets.Duplices.DUPLEX_MODELS, connector.getDevice().printer.capabilities.duplices);
        assertTrue(connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1));
        assertEquals(3, connector.getDevice().phoenix.version);

        QLSeriesNetConnectorDescriptor ql = new QLSeriesNetConnectorDescriptor("127.0.0.2");
        assertEquals("Brother QL-820NWB", ql.getModelName());
        QLSeriesNetConnector qlConnector = (QLSeriesNetConnector) ql.createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
        assertEquals(PrinterModelType.PRINT_MOBILE_QL, qlConnector.getDevice().printer.modelType);
        assertEquals("0x00:80:77:31:01:02", qlConnector.getMacAddress());

        // Nothing listens at 127.0.0.9. This checks the fallbacks: a default model name, no MAC,
        // no Print support and a null connector.
        RJSeriesNetConnectorDescriptor silent = new RJSeriesNetConnectorDescriptor("127.0.0.9");
        assertEquals("Default Device", silent.getModelName());
        assertNull(silent.getStringValue(DeviceQueryKey.InterfaceMacAddress));
        assertFalse(silent.support(ConnectorDescriptor.Function.Print));
        assertNull(silent.createConnector(CountrySpec.fromISO_3166_1_Alpha2("")));
    }

    /**
     * Writes a 300 by 200 white PNG with one black pixel. TemporaryFolder.newFile throws if
     * "page.png" already exists, so page() works only once per test.
     */
    private List<File> page() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(10, 10, Color.BLACK);
        File file = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Collections.singletonList(file);
    }

    /**
     * A shared no-op callback for the print jobs that need no progress handling.
     */
    private static final Callback CALLBACK = new Callback() {
        @Override
        public void onUpdateProcessProgress(int progress) {
        }

        @Override
        public void onNotifyProcessAlive() {
        }
    };

    /**
     * Pairs the 62 by 29 mm paper size with labelNameIndex set to the ordinal of
     * LabelInfo.QL700.W62H29. The label is passed by index, not by the enum value.
     */
    private static QLPrintParameters qlParameters() {
        QLPrintParameters parameters = new QLPrintParameters();
        parameters.paperSize = MediaSize.Receipt62MmBy29mm;
        parameters.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        return parameters;
    }

    /** Port 9100 gives no answer: the stand-in may still decode the last page. */
    private static void assertOnePage(LabelPrinterStandIn printer) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 seconds at most, and stops as soon as a page
        // arrives. The final assertEquals also fails if more than one page was recorded.
        for (int i = 0; i < 50 && printer.pages.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, printer.pages.size());
    }

    /**
     * Every connector in these tests is created with an empty country code.
     */
    private IConnector connect(NetworkConnectorDescriptor descriptor) {
        return descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
    }

    @Test
    public void qlJobPrintsThroughTheNetworkConnector() throws Exception {
        Job job = new QLSeriesPrintJob(qlParameters(), RuntimeEnvironment.getApplication(), page(), CALLBACK);
        // The printer sends no answer, so SuccessJob cannot confirm the page arrived;
        // assertOnePage checks on the printer's side.
        assertEquals(Job.JobState.SuccessJob, connect(new QLSeriesNetConnectorDescriptor("127.0.0.2")).submit(job));
        assertOnePage(labelPrinters.get(0));
    }

    @Test
    public void rjJobPrintsThroughTheNetworkConnector() throws Exception {
        RJPrintParameters parameters = new RJPrintParameters();
        // The RJ job uses 102 by 152 mm media at 203 by 203 dpi. The QL and PJ jobs take their
        // media from their own parameters.
        parameters.paperSize = MediaSize.Receipt102MmBy152Mm;
        parameters.resolution = new Resolution(203, 203);
        Job job = new RJSeriesPrintJob(parameters, RuntimeEnvironment.getApplication(), page(), CALLBACK);
        assertEquals(Job.JobState.SuccessJob, connect(new RJSeriesNetConnectorDescriptor("127.0.0.3")).submit(job));
        assertOnePage(labelPrinters.get(1));
    }

    @Test
    public void pjJobPrintsThroughTheNetworkConnector() throws Exception {
        // The PJ job runs on default PJPrintParameters, with nothing set.
        Job job = new PJSeriesPrintJob(new PJPrintParameters(), RuntimeEnvironment.getApplication(), page(), CALLBACK);
        assertEquals(Job.JobState.SuccessJob, connect(new PJSeriesNetConnectorDescriptor("127.0.0.4")).submit(job));
        assertOnePage(labelPrinters.get(2));
    }

    @Test
    public void savedConnectorStillPrints() throws Exception {
        // The connector is serialized to a byte array and read back, so the job is submitted
        // through the restored object rather than the original.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(connect(new QLSeriesNetConnectorDescriptor("127.0.0.2")));
        }
        IConnector connector;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            connector = (IConnector) in.readObject();
        }
        Job job = new QLSeriesPrintJob(qlParameters(), RuntimeEnvironment.getApplication(), page(), CALLBACK);
        assertEquals(Job.JobState.SuccessJob, connector.submit(job));
        assertOnePage(labelPrinters.get(0));
    }

    /** Wi-Fi joined as SSID at address (null: none); the printer's access point "Printer-AP" is in the scan. */
    private static WifiManager wifi(String ssid, String address) throws Exception {
        // Every call sets connection info and scan results on the same application WifiManager. A
        // later call therefore changes what an already-created WifiDispatchControl sees.
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        if (address != null) {
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        // The scan result holds only "Printer-AP", the network that dispatch() targets.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("Printer-AP", "02:00:00:00:00:01", "", -40, 2412)));
        return wifiManager;
    }

    private static WifiDispatchControl dispatch(LinkedBlockingQueue<Integer> results) {
        // Aims at "Printer-AP" with a password and an address. Each result code the listener
        // receives is appended to results.
        return new WifiDispatchControl(RuntimeEnvironment.getApplication(), "Printer-AP", "secret", "192.168.1.20", (control, resultCode) -> results.add(resultCode));
    }

    @Test
    public void wifiDispatchJoinsThePrinterNetworkAndReportsIt() throws Exception {
        LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // The phone starts on "Home", so the control has to switch. The second wifi call then puts
        // it on "Printer-AP" with an address, and idling the main looper lets the control notice.
        wifi("Home", "10.0.0.5");
        WifiDispatchControl control = dispatch(results);
        wifi("Printer-AP", "192.168.1.10");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(WifiDispatchControlListener.NO_ERROR), results.poll(5, TimeUnit.SECONDS));
        // Ends this control before the second case builds a new one.
        control.restoreAndShutdown();

        // already on the printer's network: reported at once, and the clean-up still runs
        dispatch(results).deleteUndeleteAP();
        assertEquals(Integer.valueOf(WifiDispatchControlListener.NO_ERROR), results.poll());
    }

    @Test
    public void wifiDispatchShutdownEndsTheConnectionPoll() throws Exception {
        LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // With no address, the phone stays on "Home" without an IP, so the control's connection
        // poll keeps running.
        wifi("Home", null);
        WifiDispatchControl control = dispatch(results);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field tryConnectSSIDThread, so renaming that field breaks this test.
        Thread poll = ReflectionHelpers.getField(control, "tryConnectSSIDThread");
        control.restoreAndShutdown();
        // Waits up to 3 seconds for the poll thread to finish after shutdown. The empty queue then
        // shows that shutdown reported no result.
        poll.join(3000);
        assertFalse(poll.isAlive());
        assertTrue(results.isEmpty());
    }

    /** Wi-Fi that refuses to join any network, as with a wrong password. */
    @Implements(WifiManager.class)
    public static class RefusingWifiManager extends ShadowWifiManager {
        /**
         * Only enableNetwork is replaced. Returning false makes every join attempt fail, while the
         * rest of ShadowWifiManager keeps its behaviour.
         */
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingWifiManager.class)
    public void wifiDispatchReportsANetworkItCannotJoin() throws Exception {
        LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        wifi("Home", null);
        WifiDispatchControl control = dispatch(results);
        // Each round moves the main looper clock 500 ms and sleeps 20 ms of real time, for up to
        // 100 rounds (50 looper seconds), stopping once a result arrives.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        control.restoreAndShutdown();
        // A network that refuses the join is reported as IP_NOT_FOUND.
        assertEquals(Integer.valueOf(WifiDispatchControlListener.IP_NOT_FOUND), results.poll());
    }
}
