/*
 * Stand-in for a label printer (PJ, RJ, QL series), the device the label-printer SDK prints to.
 * It answers status requests (ESC i S) with a 32-byte status block, decodes the raster command
 * stream into page images, kept as PNG files for a person to look at, and reports an error in its
 * status block when a run sets one. It is reached over Bluetooth (a bonded device whose RFCOMM
 * socket streams lead here, see ShadowStandInBluetoothSocket), USB (vendor 0x04F9 with the model's
 * product id, see ShadowStandInUsbDeviceConnection) and the network (TCP port 9100 and an SNMP
 * agent, handed to snmp4j, on a given loopback address).
 */
package com.obvovan.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class LabelPrinterStandIn {

    /** Error bits of the status block: error information 1 (byte 8) low, 2 (byte 9) high. */
    public static final int NO_MEDIA = 0x0001;
    public static final int COVER_OPEN = 0x1000;

    static final Map<String, LabelPrinterStandIn> BLUETOOTH = new ConcurrentHashMap<>();
    static volatile LabelPrinterStandIn usb;

    /** One printed page: its image file and the cut settings it was sent with. */
    public static class Page {
        public final File png;
        public final boolean autoCut;
        public final boolean cutAtEnd;

        Page(File png, boolean autoCut, boolean cutAtEnd) {
            this.png = png;
            this.autoCut = autoCut;
            this.cutAtEnd = cutAtEnd;
        }
    }

    public final List<Page> pages = new CopyOnWriteArrayList<>();
    /** SNMP values the agent answers, by OID. */
    private final Map<OID, Variable> mib = new HashMap<>();
    /** Error bits the status blocks report; while set, no page prints. */
    public volatile int error;
    /** While set, the printer takes no more data (as while it is busy printing). */
    public volatile boolean busy;

    private final String model;
    private final File pageDir;
    private ServerSocket server;
    private Snmp snmp;

    public LabelPrinterStandIn(String model, File pageDir) {
        this.model = model;
        this.pageDir = pageDir;
        pageDir.mkdirs();
    }

    /** Listens on TCP port 9100 and SNMP (UDP 161) at address; the agent gives mac as ifPhysAddress.1, "Brother " + model as hrDeviceDescr.1 and a location. */
    public void startNetwork(String address, byte[] mac) throws IOException {
        mib.put(new OID("1.3.6.1.2.1.2.2.1.6.1"), new OctetString(mac));
        // model name and location, as the network discovery asks them
        mib.put(new OID("1.3.6.1.2.1.25.3.2.1.3.1"), new OctetString("Brother " + model));
        mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString("Stand-in " + model));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), 9100));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    start(socket.getInputStream(), socket.getOutputStream());
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "standin-9100-" + address);
        accept.setDaemon(true);
        accept.start();
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 161)));
        snmp.addCommandResponder(this::answer);
        snmp.listen();
    }

    /** Bonds the printer to the default Bluetooth adapter under mac. */
    public void attachBluetooth(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(model);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        BLUETOOTH.put(mac, this);
    }

    /** Plugs the printer into USB: one printer-class interface with a bulk IN and a bulk OUT endpoint. */
    public void attachUsb(int productId) {
        UsbInterface printer = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0xC0, 1);
        configuration.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04F9, productId, 0, 0, 0,
                "Brother", model, "1.0", new UsbConfiguration[] {configuration}, "000000000001",
                false, false, false, false, false).build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        usb = this;
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
        if (snmp != null) {
            snmp.close();
        }
    }

    /** A new link to the printer: [0] carries the host's bytes to it, [1] its answers back. */
    Pipe[] connect() throws IOException {
        Pipe toPrinter = Pipe.open();
        Pipe toHost = Pipe.open();
        start(Channels.newInputStream(toPrinter.source()), Channels.newOutputStream(toHost.sink()));
        return new Pipe[] {toPrinter, toHost};
    }

    private void start(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // the host closed the link
            }
        }, "standin-" + model);
        thread.setDaemon(true);
        thread.start();
    }

    /** Decodes the raster command stream of one link until it closes. */
    private void serve(InputStream link, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(link));
        List<byte[]> rows = new ArrayList<>();
        byte[] info = new byte[10];
        int mode = 0;
        int expanded = 0;
        int c;
        while ((c = read(in)) >= 0) {
            if (c == 0x1B) {
                int e = in.read();
                // Unlike a real printer, initialise here resets none of the mode, expanded-mode or
                // print-information bytes read earlier on the link.
                if (e == '@') {
                    rows.clear();       // initialise: a page in progress is dropped
                } else if (e == 'i') {
                    int k = in.read();
                    if (k == 'S') {
                        reply(out, status(0x00, info, mode));
                    } else if (k == 'z') {
                        in.readFully(info);
                    } else if (k == 'M') {
                        mode = in.read();
                    } else if (k == 'K') {
                        expanded = in.read();
                    } else if (k == 'd') {
                        in.readFully(new byte[2]);
                    } else {
                        in.read();      // 'a' raster mode, 'A' cut every n labels, '!' notification
                    }
                }
            } else if (c == 'M') {
                // The compression byte is skipped whatever its value. TIFF-compressed rows (02h),
                // which a real printer unpacks, are saved as raw bits.
                in.read();              // compression: none
            } else if (c == 'Z') {
                rows.add(null);
            } else if (c == 'g' || c == 'G') {
                int n;
                if (c == 'g') {         // g 00h n: one byte of length
                    in.read();
                    n = in.read();
                } else {                // G nL nH
                    n = in.read() | in.read() << 8;
                }
                byte[] row = new byte[n];
                in.readFully(row);
                rows.add(row);
            } else if (c == 0x0C || c == 0x1A) {
                if (error == 0) {
                    pages.add(new Page(save(rows), (mode & 0x40) != 0, (expanded & 0x08) != 0));
                }
                rows.clear();
                reply(out, status(error != 0 ? 0x02 : 0x01, info, mode));
            }
        }
    }

    private int read(InputStream in) throws IOException {
        while (busy) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return in.read();
    }

    private byte[] status(int type, byte[] info, int mode) {
        byte[] s = new byte[32];
        s[0] = (byte) 0x80;
        s[1] = 0x20;
        s[2] = 'B';
        s[3] = (byte) model.charAt(0);
        s[4] = (byte) model.charAt(model.length() - 1);
        s[5] = '0';
        s[8] = (byte) error;
        s[9] = (byte) (error >> 8);
        s[10] = info[2];            // media width
        s[11] = info[1];            // media type
        s[15] = (byte) mode;
        s[17] = info[3];            // media length
        s[18] = (byte) type;        // 0 reply, 1 printing completed, 2 error
        return s;
    }

    private static void reply(OutputStream out, byte[] status) {
        try {
            out.write(status);
            out.flush();
        } catch (IOException e) {
            // a write-only link (port 9100) may be closed already
        }
    }

    private File save(List<byte[]> rows) throws IOException {
        int width = 8;
        for (byte[] row : rows) {
            width = row != null ? Math.max(width, row.length * 8) : width;
        }
        int height = Math.max(1, rows.size());
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < rows.size(); y++) {
            byte[] row = rows.get(y);
            for (int x = 0; row != null && x < row.length * 8; x++) {
                if ((row[x >> 3] & (0x80 >> (x & 7))) != 0) {
                    pixels[y * width + x] = 0xFF000000;
                }
            }
        }
        Bitmap page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(pageDir, model + "-page" + (pages.size() + 1) + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        page.recycle();
        return file;
    }

    private void answer(CommandResponderEvent<?> event) {
        PDU request = event.getPDU();
        // Only GET is answered. GETNEXT and GETBULK get no reply at all, unlike a real agent.
        if (request == null || request.getType() != PDU.GET) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable value = mib.get(vb.getOid());
            if (value == null) {
                // An unknown OID gets the SNMPv1 noSuchName error, and the index of the last such
                // binding wins. A v2c agent would answer noSuchObject in that binding instead.
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
            } else {
                vb.setVariable(value);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            // the request is dropped
        }
    }
}
