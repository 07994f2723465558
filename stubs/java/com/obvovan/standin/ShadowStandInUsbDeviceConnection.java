/*
 * Stand-in glue: a Robolectric shadow of UsbDeviceConnection whose bulk transfers reach the
 * stand-in label printer plugged in by LabelPrinterStandIn.attachUsb: OUT carries the host's
 * bytes to it, IN returns its answers (or -1 when none comes within the timeout).
 */
package com.obvovan.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private OutputStream toPrinter;
    private Pipe.SourceChannel fromPrinter;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        LabelPrinterStandIn printer = LabelPrinterStandIn.usb;
        try {
            Pipe[] link = printer.connect();
            toPrinter = Channels.newOutputStream(link[0].sink());
            fromPrinter = link[1].source();
            fromPrinter.configureBlocking(false);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // The timeout is ignored for OUT: the write blocks until the pipe takes every
                // byte, whereas Android gives up once the timeout passes.
                toPrinter.write(buffer, offset, length);
                return length;
            }
            ByteBuffer in = ByteBuffer.wrap(buffer, offset, length);
            long end = System.currentTimeMillis() + timeout;
            int n;
            // A timeout of 0 reads once and returns -1 if nothing is waiting, whereas Android
            // treats 0 as no limit.
            while ((n = fromPrinter.read(in)) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            return n > 0 ? n : -1;
        } catch (IOException | InterruptedException | NullPointerException e) {
            return -1;
        }
    }

    @Implementation
    protected void close() {
        try {
            if (toPrinter != null) {
                toPrinter.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
