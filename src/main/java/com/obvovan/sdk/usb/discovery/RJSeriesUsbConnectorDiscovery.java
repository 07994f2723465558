/*
 * Polls the Android UsbManager about once a second on one background thread. On each pass it hands
 * a fresh RJ descriptor for every attached device to the listener given to startDiscover.
 * startDiscover and stopDiscover share the discoveryTask field: a task keeps polling until
 * stopDiscover sets its cancel flag, and a new task can start only after that. Devices are not
 * filtered here, and each one is reported again on every pass, so listeners rely on descriptor
 * equality to spot repeats.
 */
package com.obvovan.sdk.usb.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RJSeriesUsbConnectorDiscovery extends ConnectorManager {

    private UsbManager usbManager;

    private UsbConnectorDiscoveryTask discoveryTask;

    private ExecutorService executorService;

    public RJSeriesUsbConnectorDiscovery(UsbManager usbManager) {
        this.usbManager = usbManager;
        // One thread at most, ended once idle, so a discarded discovery leaves no thread behind.
        this.executorService = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {
        // A start call while a task exists is ignored, and the earlier listener is kept.
        if (discoveryTask == null) {
            discoveryTask = new UsbConnectorDiscoveryTask(listener);
            executorService.execute(discoveryTask);
        }
    }

    @Override
    public void stopDiscover() {
        if (discoveryTask != null) {
            // The loop checks the flag only between passes, so the old task may run about one more
            // second. A start right after this is queued behind it on the one-thread executor and
            // runs once the old task ends.
            discoveryTask.cancel();
            discoveryTask = null;
        }
    }

    private RJSeriesUsbConnectorDescriptor createUsbConnectorDescriptor(UsbDevice usbDevice){
        return new RJSeriesUsbConnectorDescriptor(usbDevice);
    }


    @Override
    public List<ConnectorDescriptor> discover() {
        // not use this api
        return null;
    }

    class UsbConnectorDiscoveryTask implements Runnable {

        private final OnDiscoverConnectorListener listener;

        /**
         * Volatile so that a cancel made on the caller's thread is seen by the polling thread.
         */
        private volatile boolean isCanceled = false;

        public UsbConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            while (!isCanceled) {
                Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
                Collection<UsbDevice> values = deviceList.values();
                Iterator<UsbDevice> iterator = values.iterator();
                while (iterator.hasNext()) {
                    UsbDevice usbDevice = iterator.next();
                    RJSeriesUsbConnectorDescriptor usbConnectorDescriptor = createUsbConnectorDescriptor(usbDevice);
                    if (listener != null) listener.onDiscover(usbConnectorDescriptor);
                }
                try {
                    // On interruption the trace is printed and polling goes on; only the cancel
                    // flag ends the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            isCanceled = true;
        }
    }
}
