/*
 * Stand-in glue: a Robolectric shadow of BluetoothSocket whose RFCOMM link leads to the stand-in
 * label printer bonded under the socket's device address (LabelPrinterStandIn.attachBluetooth).
 */
package com.obvovan.standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

@Implements(BluetoothSocket.class)
public class ShadowStandInBluetoothSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket socket;
    private OutputStream toPrinter;
    private InputStream fromPrinter;

    @Implementation
    @Override
    protected void connect() throws IOException {
        LabelPrinterStandIn printer = LabelPrinterStandIn.BLUETOOTH.get(socket.getRemoteDevice().getAddress());
        if (printer == null) {
            throw new IOException("no device answers at " + socket.getRemoteDevice().getAddress());
        }
        super.connect();
        Pipe[] link = printer.connect();
        toPrinter = Channels.newOutputStream(link[0].sink());
        fromPrinter = Channels.newInputStream(link[1].source());
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        // Both streams stay null until connect succeeds, unlike Android, whose socket hands out
        // its streams before it connects.
        return fromPrinter;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return toPrinter;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (toPrinter != null) {
            toPrinter.close();
        }
        super.close();
    }
}
