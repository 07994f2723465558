/*
 * Finds PJ, RJ and QL series printers over Bluetooth and PJ and RJ printers over USB, reports them
 * to an Android print discovery session with their capabilities, and prints queued jobs by
 * rasterizing the document and submitting it through an SDK connector. Discovery runs as Runnables
 * submitted to ThreadPoolManager's executor, and their callbacks filter each descriptor and post
 * its addition to the handler, which adds it to discoveredDescriptors and the session. When the
 * system tracks a printer, validateDevice creates a connector on the pool, builds capabilities and
 * a PrinterInfo, and saves a WriteFile holding the connector under that printer id. startPrint
 * later loads that WriteFile to get the connector back, and the connector, printJobSetting, sdkJob
 * and cancelled fields are shared by the discovery, validation and print paths. Discovery is
 * stopped before a job starts and around each connector creation.
 */
package com.obvovan.printservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.pdfrasterizer.PdfRasterizer;
import com.obvovan.pdfrasterizer.PdfRasterizerException;
import com.obvovan.printservice.brprintsettings.MediaSizeManager;
import com.obvovan.printservice.brprintsettings.PrintSetting;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.usb.discovery.PJSeriesUsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.PJSeriesUsbConnectorDiscovery;
import com.obvovan.sdk.usb.discovery.RJSeriesUsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.RJSeriesUsbConnectorDiscovery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the state behind one print service instance; session work runs on handler, while SDK
 * discovery, connector creation and job submission run on ThreadPoolManager's executor.
 */
class BrPrintES {

    private final PrintService printService;
    /**
     * Created with new Handler() in the constructor, so it posts to the looper of the thread that
     * builds this object; the Utility calls it wraps throw NotCalledOnMainThreadException when run
     * elsewhere.
     */
    private final Handler handler;
    private final Resources resources;
    /**
     * Guards session changes and the snapshot of discoveredDescriptors; lockClass wraps this same
     * object so the Utility helpers synchronize on the same monitor.
     */
    private final Object lock;
    private final LockClass lockClass;

    private PJSeriesConnectorDiscovery pjBluetoothDiscovery;
    private RJSeriesConnectorDiscovery rjBluetoothDiscovery;
    private QLSeriesConnectorDiscovery qlBluetoothDiscovery;
    private PJSeriesUsbConnectorDiscovery pjUsbDiscovery;
    private RJSeriesUsbConnectorDiscovery rjUsbDiscovery;
    private Future pjBluetoothFuture;
    private Future rjBluetoothFuture;
    private Future qlBluetoothFuture;
    private Future pjUsbFuture;
    private Future rjUsbFuture;
    private Runnable pjBluetoothTask;
    private Runnable rjBluetoothTask;
    private Runnable qlBluetoothTask;
    private Runnable pjUsbTask;
    private Runnable rjUsbTask;
    /**
     * Written by handler posts and read by discovery callbacks on pool threads through
     * containsExactDescriptor, hence the synchronized wrapper.
     */
    private final List<ConnectorDescriptor> discoveredDescriptors = Collections.synchronizedList(new ArrayList<ConnectorDescriptor>());
    private android.printservice.PrintJob printJob = null;
    /**
     * Passed into createPrintJob for each job and reset to null when submission ends, so the next
     * job does not start from this one.
     */
    private PrintJob sdkJob;
    /**
     * Set by onRequestCancelPrintJob, cleared in onPrintJobQueued, and read only in printJpeg
     * before rasterizing starts.
     */
    private boolean cancelled = false;
    private final File cacheFolder;
    /**
     * The most recently selected connector, set by validateDevice through onConnectorSelected and
     * by startPrint from a saved WriteFile; createPrinterCapabilities and printJpeg read it.
     */
    private IConnector connector;
    private MediaSizeManager mediaSizeManager;
    private PrintJobSetting printJobSetting = null;
    private PrintSetting printSetting;
    /**
     * Set at the end of onStartPrinterDiscovery and cleared by onStopPrinterDiscovery.
     */
    private boolean discovering = false;

    /**
     * The cache folder is maintained before it is made, and the resulting folder is where
     * printJpeg has createImages write its rasterized pages.
     */
    public BrPrintES(PrintService printService) {
        this.printService = printService;
        handler = new Handler();
        resources = this.printService.getResources();
        lock = new Object();
        lockClass = new LockClass(lock);

        mediaSizeManager = new MediaSizeManager(resources);
        printSetting = new PrintSetting();

        Utility.logMessage("BrPrintES", Log.DEBUG, "BrPrintES()");
        Utility.maintenanceCacheFolder(this.printService);
        cacheFolder = Utility.makeCacheFolder(this.printService);
    }

    /**
     * Resets all discovery state for a new session, then rebuilds and submits the discovery tasks;
     * tasks must be created before the start calls, which submit only the tasks that exist.
     */
    public void onStartPrinterDiscovery(List<PrinterId> priorityList, PrinterDiscoverySession session) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onStartPrinterDiscovery()");

        // A second start while discovering is ignored. onStopPrinterDiscovery clears the flag, so
        // a later start scans again.
        if (discovering) {

            return;
        }

        // Emptied so the duplicate check in the callbacks does not reject printers found in an
        // earlier session.
        discoveredDescriptors.clear();

        // DiscoverySessionのtrackedPrinterから、トラッキングしてるプリンタの情報を消す
        List<PrinterId> printerIds = session.getTrackedPrinters();
        synchronized (lock) {
            // Removing runs under lock, the monitor the Utility helpers also use through lockClass
            // when they add printers.
            session.removePrinters(printerIds);
        }

        // Preference変数をクリアする
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(printService.getApplication());
        // clear() removes every key in the default preferences, and apply() writes the change in
        // the background.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        // Each call replaces the discovery objects and Runnables, so the new tasks capture this
        // session; stopBluetoothDiscovery and stopUsbDiscovery then act on these new objects.
        createBluetoothTasks(priorityList, session);
        createUsbTasks(priorityList, session);
        startBluetoothTasks();
        startUsbTasks();
        discovering = true;
    }

    /**
     * Builds one Runnable per series, each starting that series' discovery on the adapter. Each
     * listener drops a descriptor that has the wrong class, lacks Print support, fails the Utility
     * series check or is already in discoveredDescriptors, checked in that order, and posts the
     * rest to the handler.
     */
    private void createBluetoothTasks(final List<PrinterId> priorityList, final PrinterDiscoverySession session) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth turned off, the Bluetooth tasks stay null and
        // startBluetoothTasks submits nothing for them.
        if (bluetoothAdapter == null) {
            return;
        }

        // Bluetoothが無効な場合は、処理をしないで戻る
        if (! bluetoothAdapter.isEnabled()) {
            return;
        }

        pjBluetoothDiscovery = new PJSeriesConnectorDiscovery(bluetoothAdapter);
        pjBluetoothTask = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                pjBluetoothDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(ConnectorDescriptor descriptor) {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "        onDiscover()");

                        Utility.logMessage("BrPrintES", Log.DEBUG, "            run()");
                        Utility.logMessage("BrPrintES", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                        // The listener interface hands over a base ConnectorDescriptor, so the
                        // class is checked before the PJ-specific Utility test.
                        if (! (descriptor instanceof PJSeriesConnectorDescriptor)) {

                            return;
                        }

                        if (! descriptor.support(ConnectorDescriptor.Function.Print)) {

                            return;
                        }

                        if (! Utility.isPjBluetoothDescriptor(descriptor)) {

                            return;
                        }

                        // Checked on the callback thread, before posting, so a printer already
                        // listed causes no handler work.
                        if (Utility.containsExactDescriptor(descriptor, discoveredDescriptors)) {

                            return;
                        }

                        // addDiscoveredPrinter must run on the main thread, so it is posted; if it
                        // throws NotCalledOnMainThreadException, the trace is printed and the
                        // printer is not added.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, descriptor, discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }
        };

        // Same filter chain as the PJ task, with RJSeriesConnectorDescriptor and
        // Utility.isRjBluetoothDescriptor as the series checks.
        rjBluetoothDiscovery = new RJSeriesConnectorDiscovery(bluetoothAdapter);
        rjBluetoothTask = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");


                rjBluetoothDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(ConnectorDescriptor descriptor) {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "        onDiscover()");

                        Utility.logMessage("BrPrintES", Log.DEBUG, "            run()");
                        Utility.logMessage("BrPrintES", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                        if (!(descriptor instanceof RJSeriesConnectorDescriptor)) {

                            return;
                        }

                        if (!descriptor.support(ConnectorDescriptor.Function.Print)) {

                            return;
                        }

                        if (! Utility.isRjBluetoothDescriptor(descriptor)) {

                            return;
                        }

                        if (Utility.containsExactDescriptor(descriptor, discoveredDescriptors)) {

                            return;
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, descriptor, discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }
        };

        // Same filter chain again, with QLSeriesConnectorDescriptor and
        // Utility.isQlBluetoothDescriptor.
        qlBluetoothDiscovery = new QLSeriesConnectorDiscovery(bluetoothAdapter);
        qlBluetoothTask = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                qlBluetoothDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(ConnectorDescriptor descriptor) {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "        onDiscover()");

                        Utility.logMessage("BrPrintES", Log.DEBUG, "            run()");
                        Utility.logMessage("BrPrintES", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                        if (! (descriptor instanceof QLSeriesConnectorDescriptor)) {

                            return;
                        }

                        if (! descriptor.support(ConnectorDescriptor.Function.Print)) {

                            return;
                        }

                        if (! Utility.isQlBluetoothDescriptor(descriptor)) {

                            return;
                        }

                        if (Utility.containsExactDescriptor(descriptor, discoveredDescriptors)) {

                            return;
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, descriptor, discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }
        };

    }

    /**
     * Builds the PJ and RJ USB discovery Runnables with the same four-step filter as the Bluetooth
     * tasks. There is no availability check, so both USB tasks exist after every discovery start.
     */
    private void createUsbTasks(final List<PrinterId> priorityList, final PrinterDiscoverySession session) {
        final UsbManager usbManager = (UsbManager) printService.getApplicationContext().getSystemService(Context.USB_SERVICE);

        // Both USB discoveries share the one UsbManager obtained from the application context.
        pjUsbDiscovery = new PJSeriesUsbConnectorDiscovery(usbManager);
        pjUsbTask = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                pjUsbDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(ConnectorDescriptor descriptor) {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "        onDiscover()");

                        Utility.logMessage("BrPrintES", Log.DEBUG, "            run()");
                        Utility.logMessage("BrPrintES", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                        if (! (descriptor instanceof PJSeriesUsbConnectorDescriptor)) {

                            return;
                        }

                        if (! descriptor.support(ConnectorDescriptor.Function.Print)) {

                            return;
                        }

                        if (! Utility.isPjUsbDescriptor(descriptor)) {

                            return;
                        }

                        if (Utility.containsExactDescriptor(descriptor, discoveredDescriptors)) {

                            return;
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, descriptor, discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }
        };

        rjUsbDiscovery = new RJSeriesUsbConnectorDiscovery(usbManager);
        rjUsbTask = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                rjUsbDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(ConnectorDescriptor descriptor) {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "        onDiscover()");

                        Utility.logMessage("BrPrintES", Log.DEBUG, "            run()");
                        Utility.logMessage("BrPrintES", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                        if (! (descriptor instanceof RJSeriesUsbConnectorDescriptor)) {

                            return;
                        }

                        if (! descriptor.support(ConnectorDescriptor.Function.Print)) {

                            return;
                        }

                        if (! Utility.isRjUsbDescriptor(descriptor)) {

                            return;
                        }

                        if (Utility.containsExactDescriptor(descriptor, discoveredDescriptors)) {

                            return;
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, descriptor, discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }
        };
    }

    /**
     * Stops scanning but keeps the tasks and discoveredDescriptors, so trackPrinter and
     * validateDevice can still resubmit the same tasks.
     */
    public void onStopPrinterDiscovery() {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onStopPrinterDiscovery()");

        stopBluetoothDiscovery();
        stopUsbDiscovery();
        discovering = false;
    }

    /**
     * Only logs each id; validation is done when state tracking starts.
     */
    public void onValidatePrinters(List<PrinterId> printerIds, PrinterDiscoverySession session) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onValidatePrinters()");

        for (PrinterId printerId : printerIds) {
            Utility.logMessage("BrPrintES", Log.DEBUG, "    param: " + printerId.getLocalId());
        }
    }

    /**
     * Acts only for the five model and interface pairs the tasks discover; for example, a printer
     * id with model "QL" and interface "USB" matches none and is ignored. On the handler it either
     * rebuilds the printer from the system's paired or attached devices, when nothing has been
     * discovered, or validates the discovered descriptor whose MAC address matches.
     */
    public void onStartPrinterStateTracking(final PrinterId printerId, final PrinterDiscoverySession session) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onStartPrinterStateTracking()");

        String modelType = Utility.getModelType(printerId);
        String interfaceType = Utility.getInterfaceType(printerId);

        if (("PJ".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
            ("RJ".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
            ("QL".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
            ("PJ".equals(modelType) && "USB".equals(interfaceType)) ||
            ("RJ".equals(modelType) && "USB".equals(interfaceType))) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (discoveredDescriptors == null) {

                        return;
                    }

                    List<ConnectorDescriptor> descriptorsCopy;
                    // The copy is taken under lock so the loop below works on a fixed list while
                    // discovery posts keep adding.
                    synchronized (lock) {
                        descriptorsCopy = new ArrayList<>(discoveredDescriptors);
                    }

                    // With no discovered descriptors there is nothing to match, so the printer is
                    // rebuilt from the device itself.
                    if (descriptorsCopy.size() == 0) {

                        trackPrinter(printerId, session);

                        return;
                    }

                    // A printer that already has capabilities in the session is not validated
                    // again.
                    if (!Utility.hasPrinterCapabilities(printerId, session)) {
                        for (ConnectorDescriptor descriptor : descriptorsCopy) {
                            String macAddress = Utility.getInterfaceMacAddress(printerId);
                            String descriptorMacAddress = Utility.parseInterfaceMacAddress(Utility.getPrinterIdString(descriptor));
                            // The MAC is parsed out of the descriptor's printer id string so it
                            // compares in the same form as the tracked id; only the first match is
                            // validated.
                            if (macAddress.equals(descriptorMacAddress)) {
                                validateDevice(descriptor, printerId, session);

                                break;
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Stops discovery for the printer's interface, rebuilds a descriptor from a paired Bluetooth
     * device or an attached USB device, adds it to the session on the handler and validates it.
     * Each path that adds no printer restarts the stopped tasks; the adding path leaves the
     * restart to validateDevice.
     */
    private void trackPrinter(final PrinterId printerId, final PrinterDiscoverySession session) {
        String interfaceType = Utility.getInterfaceType(printerId);

        if (interfaceType.equals("Bluetooth")) {
            stopBluetoothDiscovery();

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Only paired devices are searched, so an unpaired printer at that address falls
            // through to the restart below.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

            String macAddress = Utility.getInterfaceMacAddress(printerId);
            BluetoothDevice device = null;
            for (BluetoothDevice bondedDevice : devices) {
                if (macAddress.equals(bondedDevice.getAddress())) {
                    device = bondedDevice;

                    break;
                }
            }

            if (device != null) {
                String modelType = Utility.getModelType(printerId);

                final ConnectorDescriptor descriptor;
                // The model type from the printer id picks the descriptor class; an unknown type
                // restarts discovery and builds nothing.
                switch (modelType) {
                    case "PJ":
                        descriptor = new PJSeriesConnectorDescriptor(bluetoothAdapter, device);
                        break;
                    case "RJ":
                        descriptor = new RJSeriesConnectorDescriptor(bluetoothAdapter, device);
                        break;
                    case "QL":
                        // The QL descriptor is built from the device alone, unlike PJ and RJ,
                        // which also take the adapter.
                        descriptor = new QLSeriesConnectorDescriptor(device);
                        break;
                    default:
                        startBluetoothTasks();
                        return;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        PrinterId newPrinterId = null;
                        try {
                            // addAndGetPrinterId must run on the main thread and returns the id
                            // under which the printer was added; a null result means nothing is
                            // validated below.
                            newPrinterId = Utility.addAndGetPrinterId(printService, lockClass, descriptor, discoveredDescriptors, session);
                        } catch (Utility.NotCalledOnMainThreadException e) {
                            e.printStackTrace();
                        } finally {
                            // Discovery restarts here only when no printer was added
                            if (newPrinterId == null) {
                                startBluetoothTasks();
                            }
                        }

                        if (newPrinterId == null) {

                            return;
                        }

                        // Validation runs with the new id returned by addAndGetPrinterId, not the
                        // tracked one.
                        validateDevice(descriptor, newPrinterId, session);

                    }
                });

            } else {
                startBluetoothTasks();
            }
        } else if (interfaceType.equals("USB")) {
            stopUsbDiscovery();

            UsbManager usbManager = (UsbManager) printService.getApplicationContext().getSystemService(Context.USB_SERVICE);
            // getDeviceList returns a map keyed by device name, so its iteration order decides
            // which device is taken when several are attached.
            Map<String, UsbDevice> devices = usbManager.getDeviceList();

            UsbDevice usbDevice = null;
            // Uses the last device in the list
            for (UsbDevice attachedDevice : devices.values()) {
                usbDevice = attachedDevice;
            }

            if (usbDevice != null) {
                String modelType = Utility.getModelType(printerId);

                final ConnectorDescriptor descriptor;
                // USB has no QL case, matching the USB tasks, which discover only PJ and RJ.
                switch (modelType) {
                    case "PJ":
                        descriptor = new PJSeriesUsbConnectorDescriptor(usbDevice);
                        break;
                    case "RJ":
                        descriptor = new RJSeriesUsbConnectorDescriptor(usbDevice);
                        break;
                    default:
                        startUsbTasks();
                        return;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        PrinterId newPrinterId = null;
                        try {
                            newPrinterId = Utility.addAndGetPrinterId(printService, lockClass, descriptor, discoveredDescriptors, session);
                        } catch (Utility.NotCalledOnMainThreadException e) {
                            e.printStackTrace();
                        } finally {
                            // Discovery restarts here only when no printer was added
                            if (newPrinterId == null) {
                                startUsbTasks();
                            }
                        }

                        if (newPrinterId == null) {

                            return;
                        }

                        validateDevice(descriptor, newPrinterId, session);

                    }
                });

            } else {
                startUsbTasks();
            }
        } else {
            // Any other interface type stopped nothing, and Bluetooth tasks are submitted.
            startBluetoothTasks();
        }

    }

    /**
     * Submits each task that exists and keeps its Future for cancellation. Resubmitting a task
     * calls startDiscover again on the same discovery object, so a restart reuses the current
     * session and filters.
     */
    private void startBluetoothTasks() {
        if (pjBluetoothTask != null) {
            pjBluetoothFuture = ThreadPoolManager.getExecutor().submit(pjBluetoothTask);
        }
        if (rjBluetoothTask != null) {
            rjBluetoothFuture = ThreadPoolManager.getExecutor().submit(rjBluetoothTask);
        }
        if (qlBluetoothTask != null) {
            qlBluetoothFuture = ThreadPoolManager.getExecutor().submit(qlBluetoothTask);
        }
    }

    /**
     * Each discovery is told to stop before its Future is cancelled with interruption, so a task
     * still blocked inside startDiscover is also interrupted.
     */
    private void stopBluetoothDiscovery() {
        if (pjBluetoothDiscovery != null) {
            pjBluetoothDiscovery.stopDiscover();
        }
        if (rjBluetoothDiscovery != null) {
            rjBluetoothDiscovery.stopDiscover();
        }
        if (qlBluetoothDiscovery != null) {
            qlBluetoothDiscovery.stopDiscover();
        }
        if (pjBluetoothFuture != null) {
            pjBluetoothFuture.cancel(true);
        }
        if (rjBluetoothFuture != null) {
            rjBluetoothFuture.cancel(true);
        }
        if (qlBluetoothFuture != null) {
            qlBluetoothFuture.cancel(true);
        }
    }

    private void startUsbTasks() {
        if (pjUsbTask != null) {
            pjUsbFuture = ThreadPoolManager.getExecutor().submit(pjUsbTask);
        }
        if (rjUsbTask != null) {
            rjUsbFuture = ThreadPoolManager.getExecutor().submit(rjUsbTask);
        }
    }

    /**
     * Same order as stopBluetoothDiscovery, for the two USB discoveries and their Futures.
     */
    private void stopUsbDiscovery() {
        if (pjUsbDiscovery != null) {
            pjUsbDiscovery.stopDiscover();
        }
        if (rjUsbDiscovery != null) {
            rjUsbDiscovery.stopDiscover();
        }
        if (pjUsbFuture != null) {
            pjUsbFuture.cancel(true);
        }
        if (rjUsbFuture != null) {
            rjUsbFuture.cancel(true);
        }
    }

    /**
     * Only logs; discovery and the selected connector are left as they are.
     */
    public void onStopPrinterStateTracking(PrinterId printerId) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onStopPrinterStateTracking()");
    }

    /**
     * Stops discovery only; a job that is already submitting is left to finish on the pool.
     */
    public void onDestroy() {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onDestroy()");

        stopBluetoothDiscovery();
        stopUsbDiscovery();
    }

    /**
     * The system job is cancelled at once. The flag only affects printJpeg's check before
     * rasterizing, so it has no effect once rasterizing or submission has begun.
     */
    public void onRequestCancelPrintJob(android.printservice.PrintJob printJob) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onRequestCancelPrintJob()");

        printJob.cancel();

        cancelled = true;
    }

    /**
     * Order matters: discovery is stopped, the job is started and stored, the cancel flag is
     * reset, and settings are read from the job before startPrint captures them. The print path
     * does not restart discovery.
     */
    public void onPrintJobQueued(android.printservice.PrintJob printJob) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onPrintJobQueued()");

        // Stop discovery before printing
        stopBluetoothDiscovery();
        stopUsbDiscovery();

        printJob.start();
        this.printJob = printJob;
        cancelled = false;

        // Built from this.printJob before startPrint runs, because startPrint copies the field
        // into its posted Runnable.
        printJobSetting = new PrintJobSetting(this.printJob);

        startPrint(printJob);
    }

    private void onConnectorSelected(IConnector connector) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "onConnectorSelected()");

        this.connector = connector;
    }

    /**
     * Builds capabilities from the current connector, or returns null when there is no connector,
     * no media size, or an empty default media size id. Media sizes come from MediaSizeManager,
     * using the SharedPreferences file named after the connector's model and Utility.isNa as the
     * region flag. For example, sizes [A, B] with a default id equal to B's id add A as
     * non-default and B as default.
     */
    private PrinterCapabilitiesInfo.Builder createPrinterCapabilities(PrinterId printerId) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "createPrinterCapabilities()");

        if (connector == null) {
            return null;
        }

        PrinterCapabilitiesInfo.Builder pcb = new PrinterCapabilitiesInfo.Builder(printerId);

        String modelName = connector.getDevice().modelName;
        SharedPreferences sp = printService.getSharedPreferences(modelName, Context.MODE_PRIVATE);
        Pair<ArrayList<PrintAttributes.MediaSize>, String> mediaSizePair = mediaSizeManager.getMediaSizes(
                connector, Utility.isNa(printService), sp);
        for (PrintAttributes.MediaSize mediaSize : mediaSizePair.first) {
            boolean isDefault = mediaSizePair.second.equals(mediaSize.getId());
            pcb.addMediaSize(mediaSize, isDefault);
        }

        // This check comes after the loop, so a builder that already holds sizes can still be
        // dropped; validateDevice then adds no printer.
        if (mediaSizePair.first.isEmpty() || mediaSizePair.second.isEmpty()) {

            return null;
        }

        pcb = Utility.addResolutions(pcb, connector);

        // Monochrome is both the only supported mode and the default.
        pcb.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);

        return pcb;
    }

    /**
     * Posts the job to the handler, where the WriteFile that validateDevice saved for the job's
     * printer id supplies the connector. A missing file fails the job. USB connectors print
     * directly, and any other connector needs an enabled Bluetooth adapter.
     */
    private void startPrint(final android.printservice.PrintJob job) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "startPrint()");

        final PrintJobSetting jobSetting = printJobSetting;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "        run()");

                // The job parameter and its settings are used, not the fields, which a job queued
                // after this one has already replaced.
                final PrinterId printerId = job.getInfo().getPrinterId();
                printJobSetting = jobSetting;

                WriteFile writeFile = Utility.loadWriteFile(printService, printerId);
                if (writeFile == null) {
                    job.fail(printService.getString(R.string.error_print_error));
                    return;
                }
                // Overwrites the shared field, so printJpeg and later capability builds use the
                // connector saved for this job's printer.
                connector = writeFile.iConnector;

                // USB connectors skip the Bluetooth adapter check below.
                if (Utility.isPjUsb(connector) || Utility.isRjUsb(connector)) {
                    printJpeg(job);
                } else {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                        job.fail(printService.getString(R.string.error_print_error));
                    } else {
                        if (writeFile != null) {
                            printJpeg(job);
                        } else {
                            job.fail(printService.getString(R.string.error_print_error));
                        }
                    }
                }

            }
        });

    }

    /**
     * Applies the extra and per-job settings to printSetting, rasterizes the job into cacheFolder,
     * and on success submits the pages through the connector on the pool. Each outcome is posted
     * back to the handler as complete or fail. printSetting is shared across jobs and its state is
     * reloaded here on each call.
     */
    private void printJpeg(final android.printservice.PrintJob job) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "printJpeg()");

        // The job keeps the connector it starts with, so a validation that selects another printer
        // on the pool meanwhile does not redirect it.
        final IConnector connector = this.connector;
        if (connector == null) {
            Utility.logMessage("BrPrintES", Log.DEBUG, "    mConnector is null.");

            job.fail(printService.getString(R.string.error_internal_error));

            return;
        }

        printSetting.applyExtraSettings(printService, connector, job);
        // Reads printJobSetting, which startPrint has just set to this job's settings.
        printSetting.loadJobSettings(printService, printJobSetting, connector, job);

        // A cancel request that arrives before rasterizing stops the job here. The job was already
        // cancelled in onRequestCancelPrintJob, so nothing is failed or completed. The flag is
        // reset when the next job is queued. A job that the settings failed (too many copies)
        // stops here too.
        if (cancelled || job.isFailed()) {

            return;
        }

        try {
            // Rasterizing reports through the listener; only exceptions thrown synchronously by
            // createImages reach the catch below.
            printSetting.createImages(job, connector, cacheFolder, new PdfRasterizer.RasterizeListener() {

                @Override
                public void onError(@NotNull final PdfRasterizerException e) {

                    // The failure is posted so the job is failed on the handler thread, like every
                    // other job state change here.
                    handler.post(new Runnable() {

                        public void run() {
                            e.printStackTrace();

                            Utility.logMessage("BrPrintES", Log.DEBUG, "    rasterize error: " + e);

                            String message = e.getMessage();
                            // Only the exact message "Out of Memory" selects the out-of-memory
                            // text; every other message gives the internal error.
                            if ("Out of Memory".equals(message)) {
                                job.fail(printService.getString(R.string.error_out_of_memory));
                            } else {
                                job.fail(printService.getString(R.string.error_internal_error));
                            }
                        }
                    });

                }

                @Override
                public void onFinished(@NotNull final File[] files) {
                    // Submission runs on the pool, so connector.submit does not run on the
                    // callback's thread or the handler.
                    Runnable runnable = new Runnable() {

                        public void run() {
                            Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                            // Starts at ErrorJob, so an InvalidJobParametersException, or any
                            // throw before submit returns, still leads the finally block to fail
                            // the job.
                            Job.JobState jobState = Job.JobState.ErrorJob;
                            try {
                                printSetting.setPdfFiles(files);
                                // sdkJob is null here after the previous job's finally, and the
                                // result is kept in the field only until this submission ends.
                                sdkJob = printSetting.createPrintJob(true, connector, sdkJob, printService, "BrPrintES");
                                jobState = connector.submit(sdkJob);
                            } catch (InvalidJobParametersException e) {
                                e.printStackTrace();
                            } finally {
                                Utility.logMessage("BrPrintES", Log.DEBUG, "        finally");

                                sdkJob = null;

                                final Job.JobState finalJobState = jobState;
                                handler.post(new Runnable() {

                                    public void run() {
                                        Utility.logMessage("BrPrintES", Log.DEBUG, "        run()");

                                        // Only SuccessJob completes the job; every other state,
                                        // including the ErrorJob default, fails it with the print
                                        // error text.
                                        if (finalJobState == Job.JobState.SuccessJob) {
                                            job.complete();
                                        } else {
                                            job.fail(printService.getString(R.string.error_print_error));
                                        }
                                    }
                                });
                            }
                        }
                    };

                    // Uses the same executor as discovery and validation.
                    ThreadPoolManager.getExecutor().execute(runnable);
                }

                @Override
                public void onPageCount(int pageCount) {
                }

                @Override
                public void onPageSaved(@NotNull File f, int i) {
                }
            });
        } catch (Exception e) {
            Utility.logMessage("BrPrintES", Log.DEBUG, "    createImages() error: " + e);

            job.fail(printService.getString(R.string.error_internal_error));
        }
    }

    /**
     * Runs on the pool: it creates a connector for the descriptor, builds capabilities and a
     * PrinterInfo, and posts the session update to the handler. A WriteFile holding the connector
     * is saved only when the printer info is accepted, and startPrint later finds that file by
     * printerId.
     */
    private void validateDevice(final ConnectorDescriptor descriptor, final PrinterId printerId, final PrinterDiscoverySession session) {
        Utility.logMessage("BrPrintES", Log.DEBUG, "validateDevice()");

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                // Discovery is stopped only for the duration of createConnector and resubmitted
                // right after, so connecting does not run alongside scanning.
                stopBluetoothDiscovery();
                stopUsbDiscovery();
                // The country spec comes from the ISO 3166-1 alpha-2 country code of the current
                // locale.
                IConnector connector = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(resources.getConfiguration().locale.getCountry()));
                startBluetoothTasks();
                startUsbTasks();

                // When printService is not a BrPrintService the field keeps its earlier value, so
                // the WriteFile and the capabilities below use that earlier connector, and
                // createPrinterCapabilities returns null if the field is null.
                if (printService instanceof BrPrintService) {
                    onConnectorSelected(connector);
                }

                final WriteFile file = new WriteFile();
                // Takes the field rather than the local connector; they are the same object only
                // after onConnectorSelected ran above.
                file.iConnector = BrPrintES.this.connector;

                PrinterCapabilitiesInfo.Builder pcBuilder = createPrinterCapabilities(printerId);
                // Without capabilities the printer is neither updated in the session nor saved, so
                // it cannot be printed to.
                if (pcBuilder == null) {

                    return;
                }
                PrinterCapabilitiesInfo printerCapabilities = pcBuilder.build();

                String printerName = Utility.getDisplayName(descriptor);
                // The printer is reported idle with the descriptor's display name as its label.
                PrinterInfo.Builder piBuilder = new PrinterInfo.Builder(printerId, printerName, PrinterInfo.STATUS_IDLE);
                piBuilder.setCapabilities(printerCapabilities);
                final PrinterInfo printerInfo = piBuilder.build();

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Utility.logMessage("BrPrintES", Log.DEBUG, "    run()");

                        // addPrinterInfo updates the session under lockClass; the WriteFile is
                        // saved only when that returns true.
                        if (Utility.addPrinterInfo(lockClass, printerInfo, session)) {
                            Utility.saveWriteFileAsync(printService, printerId, file);
                        }

                    }
                });

            }
        };

        ThreadPoolManager.getExecutor().execute(runnable);
    }

}
