/*
 * Opens Bluetooth, USB and Wi-Fi connections against printers made by LabelPrinterStandIn or, for
 * Wi-Fi, an SnmpTestAgent plus a loopback socket on port 9100. Each test checks that a setting
 * naming the wrong device fails with a specific error code, and that the right one opens, sends
 * and closes. Each connection writes its error into mStatus, which setUp and newStatus also make
 * Printer's shared result. The cancel flag and user PrinterInfo are static in Printer, so setUp
 * resets them before every test. A failed open leaves its code in the status, so tests call
 * newStatus before their second attempt.
 */
package com.obvovan.ptouch.sdk.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterSpec;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.io.File;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.obvovan.standin.LabelPrinterStandIn;

import jp.co.brother.adev.devicefinder.lib.SnmpTestAgent;

/** Each connection opens on what its setting names and closes again. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Robolectric's application, used for system services and for granting runtime permissions.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Default timeouts, handed unchanged to every connection under test.
     */
    private final TimeoutSetting mTimeout = new TimeoutSetting();
    /**
     * Each connection is given this object and writes its error code into it, so assertions read
     * the outcome here.
     */
    private PrinterStatus mStatus;

    @Before
    public void setUp() {
        // Printer holds these as static state, so each test starts from a fresh PrinterInfo and a
        // cleared cancel flag.
        Printer.setUserPrinterInfo(new PrinterInfo());
        Printer.setCancel(false);
        newStatus();
    }

    // Connections report into the status Printer shares as its result.
    private void newStatus() {
        mStatus = new PrinterStatus();
        // The same object goes to each connection and to Printer, so both see one error code.
        Printer.setResult(mStatus);
    }

    @Test
    public void bluetoothOpensTheBondedDeviceWithTheSettingsMac() throws Exception {
        // Reading bonded devices and connecting need these runtime permissions, so they are
        // granted to the application first.
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = mApp.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        // Only ...AA:BB is bonded, so a setting that names ...AA:CC finds no device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The setting takes its adapter from this static, so it is pointed at Robolectric's
        // adapter before any connection is built.
        BluetoothConnectionSetting.setBluetoothAdapter(adapter);
        BluetoothConnectionSetting setting = new BluetoothConnectionSetting();

        setting.macAddress = "00:11:22:33:AA:CC";
        // No bonded device has the ...AA:CC address, so open returns false and sets
        // ERROR_BROTHER_PRINTER_NOT_FOUND.
        assertFalse(new BluetoothConnection(setting, mStatus, mTimeout).open());
        assertEquals(ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND, mStatus.errorCode);

        // The failed open left its error code set, so a fresh status is needed before checking
        // that the next attempt succeeds.
        newStatus();
        setting.macAddress = "00:11:22:33:AA:BB";
        // LabelPrinterStandIn listens on the bonded address, so the Bluetooth connection has a
        // peer to open against.
        new LabelPrinterStandIn("QL-820NWB", new File("target/label-pages")).attachBluetooth(setting.macAddress);
        BluetoothConnection connection = new BluetoothConnection(setting, mStatus, mTimeout);
        assertTrue(connection.open());
        assertTrue(connection.send(new byte[] {0, 0, 0}, 3, 1000));
        assertTrue(connection.close());
        // Once close has released the link, a further send fails.
        assertFalse(connection.send(new byte[] {1}, 1, 1000));
        // A normal open, send and close leave the status at ERROR_NONE.
        assertEquals(ErrorCode.ERROR_NONE, mStatus.errorCode);
    }

    @Test
    public void usbOpensOnlyTheDeviceOfTheSpecsProductId() {
        // The only USB device present reports product id 0x2049.
        new LabelPrinterStandIn("RJ-4230B", new File("target/label-pages")).attachUsb(0x2049);
        UsbManager manager = mApp.getSystemService(UsbManager.class);
        // The setting reads its UsbManager from this static, so Robolectric's manager is set
        // before any connection is built.
        UsbConnectionSetting.setUsbManager(manager);
        PrinterSpec spec = new PrinterSpec();

        spec.mUsdId = 0x2048;
        // The spec names 0x2048 while only 0x2049 is attached, so open fails with
        // ERROR_NOT_SAME_MODEL rather than a not-found code.
        assertFalse(new UsbConnection(new UsbConnectionSetting(spec), mStatus, mTimeout).open());
        assertEquals(ErrorCode.ERROR_NOT_SAME_MODEL, mStatus.errorCode);

        newStatus();
        spec.mUsdId = 0x2049;
        UsbConnection connection = new UsbConnection(new UsbConnectionSetting(spec), mStatus, mTimeout);
        assertTrue(connection.open());
        assertTrue(connection.close());
        assertFalse(connection.send(new byte[] {1}, 1, 1000));
        assertEquals(ErrorCode.ERROR_NONE, mStatus.errorCode);
    }

    @Test
    public void usbQuietReadEndsAReplyAndCancelledSendEndsCleanly() throws Exception {
        new LabelPrinterStandIn("RJ-4230B", new File("target/label-pages")).attachUsb(0x2049);
        UsbConnectionSetting.setUsbManager(mApp.getSystemService(UsbManager.class));
        PrinterSpec spec = new PrinterSpec();
        spec.mUsdId = 0x2049;
        UsbConnection connection = new UsbConnection(new UsbConnectionSetting(spec), mStatus, mTimeout);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects every uncaught exception, including those on any thread the
        // connection starts, so a crash away from the test thread still fails the crashes check.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertTrue(connection.open());
            // without waiting: the 32-byte status, then a read that times out with no data ends it
            assertTrue(connection.send(new byte[] {0x1B, 'i', 'S'}, 3, 1000));
            assertTrue(connection.receive(new byte[64], 64, 15000, false));
            // The 64-byte buffer is larger than the reply, so getReceivedSize reports the 32 bytes
            // actually read.
            assertEquals(32, connection.getReceivedSize());

            // cancelled while more than one 10000-byte chunk is left to send
            mStatus.errorCode = ErrorCode.ERROR_CANCEL;
            // 25000 bytes split into chunks of 10000, 10000 and 5000, and with ERROR_CANCEL
            // already set the send stops early and returns false.
            assertFalse(connection.send(new byte[25000], 25000, 1000));
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restoring the handler and closing in finally keeps a failed assertion from leaking
            // the handler or the open USB device into later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            connection.close();
        }
    }

    @Test
    public void mibRepliesThatAreNeitherHexNorDecimalGiveNoBytes() throws Exception {
        // The conversion is private, so it is called by reflection.
        Method convert = WifiConnection.class.getDeclaredMethod("convertByteFromMIB", String.class);
        convert.setAccessible(true);
        // A default setting suffices because the conversion opens nothing.
        WifiConnection connection = new WifiConnection(new WifiConnectionSetting(), mStatus, mTimeout);
        assertEquals(0, ((byte[]) convert.invoke(connection, "0x123")).length);    // odd digit count
        assertEquals(0, ((byte[]) convert.invoke(connection, "x")).length);        // short, not a number
    }

    @Test
    public void wifiFindsThePrinterByMacAndOpensPort9100() throws Exception {
        byte[] mac = {0x00, (byte) 0x80, 0x77, 0x31, 0x01, 0x07};
        // The agent answers SNMP queries on localhost with this model name and MAC.
        SnmpTestAgent agent = new SnmpTestAgent("127.0.0.1", "QL-820NWB", mac);
        // Bound to loopback with a backlog of one, this socket receives the print data that the
        // connection sends to port 9100.
        ServerSocket server = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"));
        try {
            WifiConnectionSetting setting = new WifiConnectionSetting();
            setting.ipAddr = "127.0.0.1";

            setting.macAddr = "00:80:77:31:01:08";
            // The agent's MAC ends in 07, so a setting ending in 08 does not match and open fails
            // with ERROR_NOT_MATCH_ADDRESS.
            assertFalse(new WifiConnection(setting, mStatus, mTimeout).open());
            assertEquals(ErrorCode.ERROR_NOT_MATCH_ADDRESS, mStatus.errorCode);

            // the MAC text as the print jobs store it: "0x" removed, upper case
            newStatus();
            setting.macAddr = "00:80:77:31:01:07";
            WifiConnection connection = new WifiConnection(setting, mStatus, mTimeout);
            assertTrue(connection.open());
            assertEquals(ErrorCode.ERROR_NONE, mStatus.errorCode);
            // The connection is already queued in the backlog, so accept returns at once with its
            // socket.
            Socket printer = server.accept();
            assertTrue(connection.send(new byte[] {1, 2, 3}, 3, 1000));
            InputStream in = printer.getInputStream();
            byte[] received = new byte[3];
            // readFully blocks until all three bytes have arrived.
            new DataInputStream(in).readFully(received);
            assertArrayEquals(new byte[] {1, 2, 3}, received);
            connection.close();
            // -1 shows that close shut the connection's end of the socket.
            assertEquals(-1, in.read());
            printer.close();
        } finally {
            // Releasing port 9100 and stopping the agent in finally keeps a failure here from
            // blocking later tests.
            server.close();
            agent.stop();
        }
    }
}
