/*
 * Connects an Android PrintService to network and Wi-Fi Direct printers. It runs several discovery
 * tasks, turns each found connector descriptor into a printer entry in the discovery session,
 * builds capabilities when the system starts tracking a printer, and prints queued jobs by
 * rasterizing them and submitting them to a connector. The discovery runnables are built in
 * startPrinterDiscovery and resubmitted through submitWifiDirectTask and submitNetworkTasks
 * whenever a validation or connection has paused them, while stopWifiDirectDiscovery and
 * stopNetworkDiscovery halt them. The fields connector, printJob, jobSetting, wifiDirectManager
 * and discoveredDescriptors carry state between these steps, and lock guards changes made together
 * to the descriptor list and the session. A validated printer's connector is saved per PrinterId,
 * and startPrint reloads it, so a job prints on the connector that validation stored for its
 * printer.
 */
package com.obvovan.printservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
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
import com.obvovan.printservice.settings.ProgressDialogActivity;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkPrinterConnectorDiscovery;
import com.obvovan.sdk.network.wifidirect.WifiDirectControl;
import com.obvovan.sdk.network.wifidirect.WifiDirectDeviceInfo;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.print.PrintJob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Class to receive various events of BrPrintService.
 */
class BrPrintMFC {

    private static final String TAG = "BrPrintMFC";

    /**
     * BrPrintService instance.
     */
    private final PrintService printService;

    /**
     * Handler to execute methods.
     */
    private final Handler handler;

    private final Resources resources;

    /**
     * Monitor shared by discovery, tracking and Wi-Fi Direct callbacks. Removals from the session
     * happen inside synchronized blocks on it, together with edits of discoveredDescriptors, and
     * connectWifiDirectDevice calls notifyAll on it whenever a connection attempt ends.
     */
    private final Object lock;

    /**
     * Built from lock and passed to every Utility helper that adds printers or printer info to the
     * session, so those helpers receive the same monitor object as the synchronized blocks in this
     * class.
     */
    private final LockClass lockClass;

    /**
     * Media size manager that will be generating a media size list
     */
    private MediaSizeManager mediaSizeManager;

    /**
     * Print provider list discovered
     */
    private final List<ConnectorDescriptor> discoveredDescriptors = Collections.synchronizedList(new ArrayList<>());


    /**
     * Print provider selected by user.
     */
    private IConnector connector;


    /**
     * MFC device discovery by broadcasting.
     */
    private BrotherMFCNetworkPrinterConnectorDiscovery mfcDiscovery;

    /**
     * WifiDirect device discovery.
     */
    private WifiDirectControl wifiDirectControl;

    /**
     * WifiDirect manager.
     */
    private WifiDirectManager wifiDirectManager;

    /**
     * Object to manage print preferences
     */
    private PrintSetting printSetting;

    /**
     * The print job.
     */
    private android.printservice.PrintJob printJob = null;


    /**
     * Whether the print job was cancelled
     */
    private boolean jobCancelled = false;

    /**
     * PDF print settings that selected by the user.
     */
    private PrintJobSetting jobSetting = null;


    /**
     * Print job by using SDK.
     */
    private PrintJob currentPrintJob;

    /**
     * File cache folder
     */
    private final File cacheDir;

    /**
     * L size photo paper
     */
    private final PrintAttributes.MediaSize photoLSize;

    /**
     * 2L size photo paper
     */
    private final PrintAttributes.MediaSize photo2LSize;

    /**
     * Prevent duplication of discovery process
     */
    private boolean discoveryStarted = false;

    /**
     * Future instance for Wifi Direct task
     */
    private Future wifiDirectFuture;

    /**
     * Future instance for broadcast discovery task
     */
    private Future broadcastFuture;

    /**
     * Future instance for PJ discovery task
     */
    private Future pjFuture;

    /**
     * Future instance for RJ discovery task
     */
    private Future rjFuture;

    /**
     * Future instance for QL discovery task
     */
    private Future qlFuture;

    /**
     * Created anew on each startPrinterDiscovery with a fixed model list. stopNetworkDiscovery
     * calls stopDiscover on each of these three whenever the field is non-null.
     */
    private PJSeriesNetConnectorDiscovery pjDiscovery;

    private RJSeriesNetConnectorDiscovery rjDiscovery;

    private QLSeriesNetConnectorDiscovery qlDiscovery;

    /**
     * All five runnables stay null until the first startPrinterDiscovery that finds Wi-Fi enabled.
     * Until then submitWifiDirectTask and submitNetworkTasks do nothing, so the tracking and
     * validation paths that resubmit discovery cannot start it on their own.
     */
    private Runnable broadcastDiscoveryTask;

    private Runnable pjDiscoveryTask;

    private Runnable rjDiscoveryTask;

    private Runnable qlDiscoveryTask;

    private Runnable wifiDirectTask;

    /**
     * BrPrintMFC constructor.
     *
     * @param printService the instance of BrPrintService
     */
    public BrPrintMFC(PrintService printService) {
        this.printService = printService;
        // A Handler made without a looper binds to the looper of the thread running the
        // constructor. Every handler.post below runs on that thread, which must be the main thread
        // for the Utility session helpers to avoid NotCalledOnMainThreadException.
        handler = new Handler();
        resources = this.printService.getResources();
        lock = new Object();
        lockClass = new LockClass(lock);
        mediaSizeManager = new MediaSizeManager(resources);
        printSetting = new PrintSetting();
        Utility.logMessage(TAG, Log.DEBUG, "BrPrintMFC()");
        // PrintAttributes.MediaSize takes width and height in mils. So L is 3500 x 5000 mils (3.5
        // x 5 inches), and 2L below is 5000 x 7000 mils (5 x 7 inches). Their ids are compared
        // with the stored preferred id in createPrinterCapabilities.
        photoLSize = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_L",
                resources.getString(R.string.print_attributes_media_size_photo_L),
                (int) (3.5 * 1000), 5 * 1000);
        photo2LSize = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_2L",
                resources.getString(R.string.print_attributes_media_size_photo_2L),
                5 * 1000, 7 * 1000);
        // Cache upkeep runs first. cacheDir is then the folder where createImages writes the
        // rasterized pages in printJpeg.
        Utility.maintenanceCacheFolder(this.printService);
        cacheDir = Utility.makeCacheFolder(this.printService);
    }

    /**
     * Called by the system to indicate that a client started listening for the
     * requested printers, typically because the preview has been opened. The
     * service should start discovering printers as long as there are discovery
     * requests that need to be served.
     *
     * @param priorityList The requested printers.
     * @param session      The discovery session.
     */
    public void startPrinterDiscovery(final List<PrinterId> priorityList,
                                      final PrinterDiscoverySession session) {

        Utility.logMessage(TAG, Log.DEBUG, "onStartPrinterDiscovery()");
        // Only the first request starts discovery. Later calls return until stopPrinterDiscovery
        // clears the flag set at the end of this method.
        if (discoveryStarted) {
            return;
        }
        WifiManager manager = (WifiManager) printService.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // The descriptor list is emptied on every fresh start, even when Wi-Fi turns out to be off
        // just below. Stale descriptors from an earlier session therefore never match new reports.
        discoveredDescriptors.clear();
        // With no Wi-Fi service or Wi-Fi disabled, nothing is built or submitted and
        // discoveryStarted stays false. The next call then tries again from the start.
        if (manager == null || !manager.isWifiEnabled()) {
            return;
        }

        // Printers still tracked from an earlier run are removed from the session under lock. Each
        // discovery pass then re-adds printers only from fresh descriptors.
        List<PrinterId> trackedPrinters = session.getTrackedPrinters();
        synchronized (lock) {
            session.removePrinters(trackedPrinters);
        }
        // Every entry of the application's default SharedPreferences is cleared on each fresh
        // discovery start, not only entries written by this class.
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(printService.getApplication());
        dp.edit().clear().apply();

        // Wi-Fi Direct discovery is indirect. The task creates the shared WifiDirectControl once
        // and starts the P2P manager, and the ready callback in
        // OnWifiP2pConnectOnDiscoveryListener then disconnects and scans.
        wifiDirectTask = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                if (wifiDirectControl == null) {
                    wifiDirectControl = new WifiDirectControl();
                }
                wifiDirectControl.startWiFiP2pManager(printService.getApplication(),
                        new OnWifiP2pConnectOnDiscoveryListener(printService.getApplication(), handler,
                                wifiDirectControl, session));
            }
        };

        // A new broadcast discovery replaces the field on each start. stopNetworkDiscovery stops
        // whichever instance the field holds at the time it runs.
        mfcDiscovery = BrotherMFCNetworkPrinterConnectorDiscovery.createBroadcastDiscovery(printService);

        broadcastDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                mfcDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {

                    @Override
                    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
                        Utility.logMessage(TAG, Log.DEBUG, "        onDiscover()");
                        Utility.logMessage(TAG, Log.DEBUG, "            run()");
                        Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));

                        // Only descriptors of the broadcast descriptor type that support printing
                        // pass. Descriptors claimed by the PJ, RJ and QL tasks, those for which
                        // hasEsModelName holds, and those the vendor check rejects are dropped, so
                        // a printer is not listed by two discovery tasks.
                        if ((!(connectorDescriptor instanceof BrotherMFCNetworkConnectorDescriptor))
                                || !(connectorDescriptor.support(ConnectorDescriptor.Function.Print))
                                || Utility.isPj773NetDescriptor(connectorDescriptor)
                                || Utility.isRj2050NetDescriptor(connectorDescriptor)
                                || Utility.isQlNetDescriptor(connectorDescriptor)
                                || Utility.hasEsModelName(connectorDescriptor)
                                || Utility.isNonBrotherVendor(connectorDescriptor)) {
                            return;
                        }

                        // Both lookups run on the discovery thread before the post. The posted
                        // runnable acts on these snapshots even if the list has changed by the
                        // time it runs.
                        final boolean containsExact = Utility.containsExactDescriptor(connectorDescriptor,
                                discoveredDescriptors);
                        final ArrayList<ConnectorDescriptor> wdDescriptorList = new ArrayList<>();
                        // A Wi-Fi Direct descriptor already listed for the same printer is
                        // collected so that the network entry can replace it in the session.
                        WifiDirectConnectorDescriptor wdDescriptor = Utility.findWifiDirectDescriptor(
                                (BrotherMFCNetworkConnectorDescriptor) connectorDescriptor,
                                discoveredDescriptors);
                        final boolean hasWdDescriptor = wdDescriptor != null;
                        if (hasWdDescriptor) {
                            wdDescriptorList.add(wdDescriptor);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An exact duplicate is ignored. Otherwise, when no Wi-Fi Direct
                                // entry exists, the printer is simply added and the runnable ends.
                                if (containsExact) {
                                    return;
                                }

                                if (!hasWdDescriptor) {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockClass,
                                                connectorDescriptor, discoveredDescriptors, session,
                                                true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                // Replacement path: PrinterIds are built for the collected Wi-Fi
                                // Direct entries, those entries are removed from both the list and
                                // the session, and then the network descriptor is added unless a
                                // matching one is still present.
                                try {
                                    List<PrinterId> printerIds = new ArrayList<>();
                                    for (ConnectorDescriptor descriptor : wdDescriptorList) {
                                        String name = Utility.getPrinterIdString(descriptor);
                                        PrinterId pid = Utility.getPrinterId(printService, name);
                                        printerIds.add(pid);
                                    }
                                    // The descriptor list and the session are updated together
                                    // under the shared lock. This keeps them consistent with other
                                    // users of the lock.
                                    synchronized (lock) {
                                        discoveredDescriptors.removeAll(wdDescriptorList);
                                        session.removePrinters(printerIds);
                                    }

                                    // This check runs only after the removal, so the Wi-Fi Direct
                                    // entries just removed can no longer block the add.
                                    if (Utility.containsMatchingDescriptor(connectorDescriptor,
                                            discoveredDescriptors)) {
                                        return;
                                    }
                                    Utility.addDiscoveredPrinter(printService, lockClass,
                                            connectorDescriptor, discoveredDescriptors, session,
                                            true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        };

        // Model list for the PJ discovery. Its callback mirrors the broadcast filter: it keeps
        // only printing PJ descriptors for which isPj773NetDescriptor and hasEsModelName both hold
        // and that are not already listed exactly.
        String[] pjModels = {"PJ-773"};
        pjDiscovery = new PJSeriesNetConnectorDiscovery(pjModels);
        pjDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                pjDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
                        Utility.logMessage(TAG, Log.DEBUG, "        onDiscover()");
                        Utility.logMessage(TAG, Log.DEBUG, "            run()");
                        Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));

                        if ((!(connectorDescriptor instanceof PJSeriesNetConnectorDescriptor))
                                || !(connectorDescriptor.support(ConnectorDescriptor.Function.Print))
                                || !Utility.isPj773NetDescriptor(connectorDescriptor)
                                || !Utility.hasEsModelName(connectorDescriptor)
                                || Utility.containsExactDescriptor(connectorDescriptor,
                                discoveredDescriptors)) {
                            return;
                        }

                        // Session changes go through handler. A NotCalledOnMainThreadException
                        // from addDiscoveredPrinter is only printed, and the printer is then not
                        // added.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass,
                                            connectorDescriptor, discoveredDescriptors, session,
                                            true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        };

        // Same pattern for the RJ series with four listed models. A descriptor must pass
        // isRj2050NetDescriptor and hasEsModelName and must not already be listed.
        String[] rjModels = {"RJ-2050", "RJ-2140", "RJ-2150", "RJ-4250WB"};
        rjDiscovery = new RJSeriesNetConnectorDiscovery(rjModels);
        rjDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                rjDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
                        Utility.logMessage(TAG, Log.DEBUG, "        onDiscover()");
                        Utility.logMessage(TAG, Log.DEBUG, "            run()");
                        Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));

                        if ((!(connectorDescriptor instanceof RJSeriesNetConnectorDescriptor))
                                || !(connectorDescriptor.support(ConnectorDescriptor.Function.Print))
                                || !Utility.isRj2050NetDescriptor(connectorDescriptor)
                                || !Utility.hasEsModelName(connectorDescriptor)
                                || Utility.containsExactDescriptor(connectorDescriptor,
                                discoveredDescriptors)) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass,
                                            connectorDescriptor, discoveredDescriptors, session,
                                            true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        };

        // Same pattern for the QL series with three listed models. isQlNetDescriptor and
        // hasEsModelName must hold, and an exact duplicate is skipped.
        String[] qlModels = {"QL-1110NWB", "QL-820NWB", "QL-810W"};
        qlDiscovery = new QLSeriesNetConnectorDiscovery(qlModels);
        qlDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                qlDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                    @Override
                    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
                        Utility.logMessage(TAG, Log.DEBUG, "        onDiscover()");
                        Utility.logMessage(TAG, Log.DEBUG, "            run()");
                        Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));

                        if ((!(connectorDescriptor instanceof QLSeriesNetConnectorDescriptor))
                                || !(connectorDescriptor.support(ConnectorDescriptor.Function.Print))
                                || !Utility.isQlNetDescriptor(connectorDescriptor)
                                || !Utility.hasEsModelName(connectorDescriptor)
                                || Utility.containsExactDescriptor(connectorDescriptor,
                                discoveredDescriptors)) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass,
                                            connectorDescriptor, discoveredDescriptors, session,
                                            true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        };
        // Submitting stores each Future so that stopPrinterDiscovery can cancel it. The flag set
        // afterwards makes later calls return early until it is cleared.
        submitWifiDirectTask();
        submitNetworkTasks();
        discoveryStarted = true;
    }

    /**
     * Called by the system to indicate clients are no longer tracking printers,
     * for example, the preview has closed. The service should stop discovering
     * printers not required by a priority discovery request.
     */
    public void stopPrinterDiscovery() {
        Utility.logMessage(TAG, Log.DEBUG, "onStopPrinterDiscovery()");

        // Clearing the flag lets the next startPrinterDiscovery rebuild the tasks. The runnables
        // themselves stay assigned, so tracking and validation paths can still resubmit them after
        // a stop.
        stopWifiDirectDiscovery();
        stopNetworkDiscovery();
        discoveryStarted = false;
    }

    /**
     * Called by the system to validate printers.
     *
     * @param printerIds The printers to validate.
     * @param session    The printer discovery session.
     */
    public void validatePrinters(List<PrinterId> printerIds,
                                 PrinterDiscoverySession session) {
        Utility.logMessage(TAG, Log.DEBUG, "onValidatePrinters()");
        // Only logs the requested ids. No printer is checked or updated here; capabilities are
        // added when state tracking starts.
        for (PrinterId printerId : printerIds) {
            Utility.logMessage(TAG, Log.DEBUG, "    param: " + Utility.getLocalIdSuffix(printerId));
        }
    }

    /**
     * The system sends a request for tracking the state of a given printer represented by the
     * passed instance of the {@link android.print.PrinterInfo} class.
     *
     * @param printerId PrinterInfo Identifier of the printer for which to start state tracking.
     * @param session   The printer discovery session.
     */
    public void startPrinterStateTracking(final PrinterId printerId,
                                          final PrinterDiscoverySession session) {
        Utility.logMessage(TAG, Log.DEBUG, "onStartPrinterStateTracking()");

        // The PrinterId's local id encodes a model type and an interface type. Only five pairs are
        // served: MFC, PJ, RJ or QL over Network, and MFC over WiFi_Direct. Any other id returns
        // without work.
        String localId = Utility.getLocalIdSuffix(printerId);
        String modelType = Utility.parseModelType(localId);
        String interfaceType = Utility.parseInterfaceType(localId);
        if (!(("MFC".equals(modelType) && "Network".equals(interfaceType))
                || ("PJ".equals(modelType) && "Network".equals(interfaceType))
                || ("RJ".equals(modelType) && "Network".equals(interfaceType))
                || ("QL".equals(modelType) && "Network".equals(interfaceType))
                || ("MFC".equals(modelType) && "WiFi_Direct".equals(
                interfaceType)))) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (discoveredDescriptors == null) {
                    return;
                }
                // The list is copied under lock so that the loop below reads a stable snapshot
                // while discovery threads keep adding entries.
                List<ConnectorDescriptor> descriptors;
                synchronized (lock) {
                    descriptors = new ArrayList<>(discoveredDescriptors);
                }
                // An empty list means discovery has reported nothing yet, for example when
                // tracking starts right after a restart. The printer is then reached directly from
                // its id on the executor instead of waiting for discovery.
                if (descriptors.size() == 0) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            trackPrinterConnection(printerId, session);
                        }
                    };
                    ThreadPoolManager.getExecutor().execute(task);
                    return;
                }
                // A printer that already has capabilities in the session is left as it is, so no
                // second connection is made for it.
                if (Utility.hasPrinterCapabilities(printerId, session)) {
                    return;
                }
                // Matching is by interface MAC address: the id's address is compared with the
                // address parsed from each descriptor's id string. The first match decides between
                // the Wi-Fi Direct path and plain validation. With no match, nothing happens and
                // the printer stays without capabilities.
                for (ConnectorDescriptor descriptor : descriptors) {
                    String macAddress = Utility.getInterfaceMacAddress(printerId);
                    String newAddress = Utility.parseInterfaceMacAddress(Utility.getPrinterIdString(
                            descriptor));
                    if (macAddress.equals(newAddress)) {
                        if (descriptor instanceof WifiDirectConnectorDescriptor) {
                            validateWifiDirectDevice(descriptor, printerId, session);
                            return;
                        }
                        validateDevice(descriptor, printerId, session);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Connects to the printer of the given id when no descriptor has been discovered yet.
     */
    private void trackPrinterConnection(final PrinterId printerId, final PrinterDiscoverySession session) {
        // Runs on the executor. For network types, discovery is paused while a descriptor is built
        // straight from the access point stored in the id. Every path that does not reach
        // validation resubmits discovery.
        String modelType = Utility.getModelType(printerId);
        String interfaceType = Utility.getInterfaceType(printerId);
        if (modelType.equals("MFC") && interfaceType.equals("Network")) {
            // Both discoveries stop before the direct descriptor is built. Each rejection branch
            // below submits them again.
            stopWifiDirectDiscovery();
            stopNetworkDiscovery();

            String accessPoint = Utility.getAccessPoint(printerId);
            final BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor(accessPoint);

            // The rebuilt descriptor must still be the same printer, must support printing, and
            // must not be one of the PJ, RJ, QL or hasEsModelName kinds handled by the other
            // branch. Otherwise discovery resumes and the method ends.
            if (!Utility.isSamePrinterAsDescriptor(printerId, descriptor) ||
                    !descriptor.support(ConnectorDescriptor.Function.Print) ||
                    Utility.isPj773NetDescriptor(descriptor) ||
                    Utility.isRj2050NetDescriptor(descriptor) ||
                    Utility.isQlNetDescriptor(descriptor) ||
                    Utility.hasEsModelName(descriptor)) {
                submitWifiDirectTask();
                submitNetworkTasks();
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // addAndGetPrinterId yields null when the printer is not added or the thread
                    // check throws. The finally block then resumes discovery. Only a non-null id
                    // goes on to validateDevice, which resubmits discovery itself.
                    PrinterId id = null;
                    try {
                        id = Utility.addAndGetPrinterId(printService, lockClass,
                                descriptor, discoveredDescriptors, session);
                    } catch (Utility.NotCalledOnMainThreadException e) {
                        e.printStackTrace();
                    } finally {
                        // Discovery is resumed here unless the printer is validated
                        if (id == null) {
                            submitWifiDirectTask();
                            submitNetworkTasks();
                        }
                    }
                    if (id != null) {
                        validateDevice(descriptor, id, session);
                    }
                }
            });
            return;
        }
        // PJ, RJ and QL ids share one branch. The descriptor class is chosen by model type, and
        // the checks are stricter than in the first branch: the stricter
        // isExactSamePrinterAsDescriptor is used, and hasEsModelName is required.
        if (modelType.equals("PJ") || modelType.equals("RJ") || modelType.equals("QL")) {
            stopWifiDirectDiscovery();
            stopNetworkDiscovery();
            final ConnectorDescriptor descriptor;
            String accessPoint = Utility.getAccessPoint(printerId);
            switch (modelType) {
                case "PJ":
                    descriptor = new PJSeriesNetConnectorDescriptor(accessPoint);
                    break;
                case "RJ":
                    descriptor = new RJSeriesNetConnectorDescriptor(accessPoint);
                    break;
                case "QL":
                    descriptor = new QLSeriesNetConnectorDescriptor(accessPoint);
                    break;
                default:
                    submitWifiDirectTask();
                    submitNetworkTasks();
                    return;
            }

            if (!Utility.isExactSamePrinterAsDescriptor(printerId, descriptor) ||
                    !descriptor.support(ConnectorDescriptor.Function.Print) ||
                    !Utility.hasEsModelName(descriptor)) {
                submitWifiDirectTask();
                submitNetworkTasks();
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A descriptor without an interface MAC address is rejected.
                    // startPrinterStateTracking matches printers by that address, so such a
                    // descriptor could never be found there later.
                    String address = descriptor.getStringValue(
                            ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress);
                    if (address == null || "".equals(address)) {
                        submitWifiDirectTask();
                        submitNetworkTasks();
                        return;
                    }

                    PrinterId id = null;
                    try {
                        id = Utility.addAndGetPrinterId(printService, lockClass,
                                descriptor, discoveredDescriptors, session);
                    } catch (Utility.NotCalledOnMainThreadException e) {
                        e.printStackTrace();
                    } finally {
                        // Discovery is resumed here unless the printer is validated
                        if (id == null) {
                            submitWifiDirectTask();
                            submitNetworkTasks();
                        }
                    }
                    if (id != null) {
                        validateDevice(descriptor, id, session);
                    }
                }
            });
            return;
        }
        // A Wi-Fi Direct printer cannot be rebuilt from an access point. Instead the P2P manager
        // is started, and OnWifiP2pConnectOnSelectedAtFirstListener scans for the printer and
        // validates it once it is found.
        if (modelType.equals("MFC") && interfaceType.equals("WiFi_Direct")) {
            if (wifiDirectControl == null) {
                wifiDirectControl = new WifiDirectControl();
            }
            wifiDirectControl.startWiFiP2pManager(printService.getApplication(),
                    new OnWifiP2pConnectOnSelectedAtFirstListener(printService.getApplication(),
                            handler, wifiDirectControl, session, printerId));
        }
    }

    /**
     * Only logs. No tracking state is kept per printer, so there is nothing to release.
     */
    public void stopPrinterStateTracking(PrinterId printerId) {
        Utility.logMessage(TAG, Log.DEBUG, "onStopPrinterStateTracking()");
    }

    /**
     * System notifies that this service should be destroyed.
     */
    public void destroy() {
        Utility.logMessage(TAG, Log.DEBUG, "onDestroy()");

        stopWifiDirectDiscovery();
        stopNetworkDiscovery();
        // The Wi-Fi Direct link is dropped only when no job has been queued since construction.
        // printJob is never cleared, so once any job has run the link is left for the job paths to
        // drop.
        if (printJob == null && wifiDirectManager != null) {
            wifiDirectManager.disconnect();
        }
    }

    /**
     * Called when user wants to cancel any print job.
     *
     * @param job the job to cancel
     */
    public void cancelPrintJob(android.printservice.PrintJob job) {
        Utility.logMessage(TAG, Log.DEBUG, "onRequestCancelPrintJob()");
        job.cancel();
        // printJpeg returns before rasterizing while the flag is set. The next queued job resets
        // it.
        jobCancelled = true;
        // Dropping the Wi-Fi Direct link also cuts off any job still sending over it.
        if (wifiDirectManager != null) {
            wifiDirectManager.disconnect();
        }
    }

    /**
     * Called when need to deliver print job.
     *
     * @param job the job to print
     */
    public void handlePrintJobQueued(android.printservice.PrintJob job) {
        Utility.logMessage(TAG, Log.DEBUG, "onPrintJobQueued()");

        // Discovery stays stopped while printing. It restarts only when a later tracking,
        // validation or connection path resubmits the tasks.
        stopWifiDirectDiscovery();
        stopNetworkDiscovery();

        // start moves the job to the started state. The 90-second Wi-Fi Direct timeout in
        // discoverDevices fails a job only while it is still in that state.
        job.start();
        printJob = job;
        // The flag is reset for each new job, so cancelling an earlier job does not block this
        // one.
        jobCancelled = false;

        // Settings are captured now because startPrint posts its work, and by the time it runs
        // another queued job may have replaced the field.
        jobSetting = new PrintJobSetting(printJob);
        startPrint(job);
    }


    /**
     * Set provider selected by user.
     *
     * @param iConnector the provider selected by user
     */
    private void selectConnector(IConnector iConnector) {
        Utility.logMessage(TAG, Log.DEBUG, "onConnectorSelected()");

        // Capability builds and print jobs read this field. printJpeg takes its own copy at the
        // start, so later changes do not affect a job already running.
        connector = iConnector;
    }

    /**
     * Create PrintCapabilities from information on PrinterDevice.
     *
     * @param id the unique identifier for a printer
     * @return a PrinterCapabilitiesInfo for the specific printer
     */
    private PrinterCapabilitiesInfo.Builder createPrinterCapabilities(
            PrinterId id) {

        Utility.logMessage(TAG, Log.DEBUG, "createPrinterCapabilities()");
        // Returns null when no device or printer info is known. Both validation paths then stop
        // without adding printer info.
        if (connector == null || connector.getDevice() == null
                || connector.getDevice().printer == null) {
            return null;
        }

        PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(id);

        // Preferences are stored per model name, so the remembered media size, color mode and
        // duplex mode apply to every printer of that model.
        String prefName = connector.getDevice().modelName;
        SharedPreferences shared;
        shared = printService.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);

        // Inkjet, monochrome laser and color laser printers get fixed media lists. Any other kind
        // takes its list and default id from MediaSizeManager.
        if (Utility.isInkJet(connector)) {
            String preferId;
            // With nothing stored, the default media id is Letter in the NA region and A4
            // elsewhere. Each addMediaSize marks a size as default when its id equals preferId.
            // For example, a stored 2L id makes 2L the default, while a stored id for a size that
            // is not offered leaves no size marked.
            if (Utility.isNa(printService)) {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.NA_LETTER.getId());
            } else {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.ISO_A4.getId());
            }

            // Photo sizes come first: 2L, L and 4x6, plus Hagaki only in the Japan region.
            builder.addMediaSize(photo2LSize, preferId.equals(photo2LSize.getId()));
            builder.addMediaSize(photoLSize, preferId.equals(photoLSize.getId()));
            builder.addMediaSize(PrintAttributes.MediaSize.NA_INDEX_4X6, preferId.equals(
                    PrintAttributes.MediaSize.NA_INDEX_4X6.getId()));

            if (Utility.isJp(printService)) {
                builder.addMediaSize(PrintAttributes.MediaSize.JPN_HAGAKI, preferId.equals(
                                PrintAttributes.MediaSize.JPN_HAGAKI.getId()));
            }

            builder.addMediaSize(PrintAttributes.MediaSize.ISO_A4, preferId.equals(
                            PrintAttributes.MediaSize.ISO_A4.getId()));
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LETTER, preferId.equals(
                            PrintAttributes.MediaSize.NA_LETTER.getId()));
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LEGAL, preferId.equals(
                            PrintAttributes.MediaSize.NA_LEGAL.getId()));

            // JIS B5 depends only on the Asia region here. A3, Ledger, A5 and A6 depend on device
            // capability, and B4 needs both capability and the Asia region.
            if (Utility.isAsia(printService)) {
                builder.addMediaSize(PrintAttributes.MediaSize.JIS_B5, preferId.equals(
                        PrintAttributes.MediaSize.JIS_B5.getId()));
            }

            if (Utility.isA3Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A3, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A3.getId()));
            }
            if (Utility.isLedgerCapable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.NA_LEDGER, preferId.equals(
                        PrintAttributes.MediaSize.NA_LEDGER.getId()));
            }
            if (Utility.isB4Capable(connector)
                    && Utility.isAsia(printService)) {
                builder.addMediaSize(PrintAttributes.MediaSize.JIS_B4, preferId.equals(
                        PrintAttributes.MediaSize.JIS_B4.getId()));
            }

            if (Utility.isA5Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A5, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A5.getId()));
            }
            if (Utility.isA6Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A6, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A6.getId()));
            }
        } else if (Utility.isMonochromeLaser(connector)) {
            String preferId;
            if (Utility.isNa(printService)) {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.NA_LETTER.getId());
            } else {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.ISO_A4.getId());
            }

            // The laser lists start with A4 and Letter and have no photo sizes. B5 needs both
            // capability and the Asia region, and Legal is always offered.
            builder.addMediaSize(PrintAttributes.MediaSize.ISO_A4, preferId.equals(
                    PrintAttributes.MediaSize.ISO_A4.getId()));
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LETTER, preferId.equals(
                    PrintAttributes.MediaSize.NA_LETTER.getId()));
            if (Utility.isB5Capable(connector)
                    && Utility.isAsia(printService)) {
                builder.addMediaSize(PrintAttributes.MediaSize.JIS_B5, preferId.equals(
                        PrintAttributes.MediaSize.JIS_B5.getId()));
            }
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LEGAL, preferId.equals(
                    PrintAttributes.MediaSize.NA_LEGAL.getId()));
            if (Utility.isA5Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A5, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A5.getId()));
            }
            if (Utility.isA6Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A6, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A6.getId()));
            }
        } else if (Utility.isColorLaser(connector)) {
            // The color laser list is the same as the monochrome laser list. Only the branch
            // condition differs.
            String preferId;
            if (Utility.isNa(printService)) {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.NA_LETTER.getId());
            } else {
                preferId = shared.getString("PRINT_MEDIA_SIZE_ID", PrintAttributes.MediaSize.ISO_A4.getId());
            }

            builder.addMediaSize(PrintAttributes.MediaSize.ISO_A4, preferId.equals(
                    PrintAttributes.MediaSize.ISO_A4.getId()));
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LETTER, preferId.equals(
                    PrintAttributes.MediaSize.NA_LETTER.getId()));
            if (Utility.isB5Capable(connector)
                    && Utility.isAsia(printService)) {
                builder.addMediaSize(PrintAttributes.MediaSize.JIS_B5, preferId.equals(
                        PrintAttributes.MediaSize.JIS_B5.getId()));
            }
            builder.addMediaSize(PrintAttributes.MediaSize.NA_LEGAL, preferId.equals(
                    PrintAttributes.MediaSize.NA_LEGAL.getId()));
            if (Utility.isA5Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A5, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A5.getId()));
            }
            if (Utility.isA6Capable(connector)) {
                builder.addMediaSize(PrintAttributes.MediaSize.ISO_A6, preferId.equals(
                        PrintAttributes.MediaSize.ISO_A6.getId()));
            }
        } else {
            // MediaSizeManager builds both the size list and the default id for the connector,
            // using the NA flag and the same per-model preferences.
            Pair<ArrayList<PrintAttributes.MediaSize>, String> pair =
                mediaSizeManager.getMediaSizes(connector, Utility.isNa(printService), shared);

            ArrayList<PrintAttributes.MediaSize> mediaSizes = pair.first;
            String defaultId = pair.second;

            for (PrintAttributes.MediaSize mediaSize : mediaSizes) {
                // One of these shall be the default
                builder.addMediaSize(mediaSize, defaultId.equals(mediaSize.getId()));
            }
        }

        // When the device reports no output resolutions, a fixed set is chosen by page description
        // language. PS and JPEG get 150, 300 and 600 dpi, PCL gets 300 and 600, each with 300 as
        // default, and anything else is filled in by Utility.addResolutions. A non-empty reported
        // list is not copied; it always yields 300 as default plus 600.
        if (connector.getDevice() == null ||
            connector.getDevice().printer == null ||
            connector.getDevice().printer.capabilities == null ||
            connector.getDevice().printer.capabilities.outputResolutions == null ||
            connector.getDevice().printer.capabilities.outputResolutions.size() == 0) {

            if (Utility.isPs(connector)) {
                builder.addResolution(new PrintAttributes.Resolution(
                        "150 x 150", "150 x 150", 150, 150), false);
                builder.addResolution(new PrintAttributes.Resolution(
                        "300 x 300", "300 x 300", 300, 300), true);
                builder.addResolution(new PrintAttributes.Resolution(
                        "600 x 600", "600 x 600", 600, 600), false);
            } else if (Utility.isPcl(connector)) {
                builder.addResolution(new PrintAttributes.Resolution(
                        "300 x 300", "300 x 300", 300, 300), true);
                builder.addResolution(new PrintAttributes.Resolution(
                        "600 x 600", "600 x 600", 600, 600), false);
            } else if (Utility.isJpeg(connector)) {
                builder.addResolution(new PrintAttributes.Resolution(
                        "150 x 150", "150 x 150", 150, 150), false);
                builder.addResolution(new PrintAttributes.Resolution(
                        "300 x 300", "300 x 300", 300, 300), true);
                builder.addResolution(new PrintAttributes.Resolution(
                        "600 x 600", "600 x 600", 600, 600), false);
            } else {
                builder = Utility.addResolutions(builder, connector);
            }
        } else{
            builder.addResolution(new PrintAttributes.Resolution(
                    "300 x 300", "300 x 300", 300, 300), true);
            builder.addResolution(new PrintAttributes.Resolution(
                    "600 x 600", "600 x 600", 600, 600), false);
        }

        // Color modes follow the device's color support. For devices with both modes the stored
        // mode picks the default, and color is used when nothing is stored. A support value
        // matching none of the three branches leaves the color modes unset here.
        if (Utility.getColorSupport(connector).equals(BrotherDeviceMasterSpec.ColorSupport.ColorMono)) {
            int preferColor = shared.getInt("PRINT_COLOR_MODE", PrintAttributes.COLOR_MODE_COLOR);

            if (preferColor == PrintAttributes.COLOR_MODE_MONOCHROME) {
                builder.setColorModes(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME,
                        PrintAttributes.COLOR_MODE_MONOCHROME);
            } else {
                builder.setColorModes(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME,
                        PrintAttributes.COLOR_MODE_COLOR);
            }
        } else if (Utility.getColorSupport(connector).equals(BrotherDeviceMasterSpec.ColorSupport.ColorOnly)) {
            builder.setColorModes(PrintAttributes.COLOR_MODE_COLOR,
                    PrintAttributes.COLOR_MODE_COLOR);
        } else if (Utility.getColorSupport(connector).equals(BrotherDeviceMasterSpec.ColorSupport.Monochrome)) {
            builder.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                    PrintAttributes.COLOR_MODE_MONOCHROME);
        }

        // Duplex modes are set on the builder only from API 23 on, so older systems get none from
        // this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setDuplexModes(builder, shared);
        }
        return builder;
    }

    /**
     * Set printer supports duplex print mode.
     * Supported only in API 23 or later
     *
     * @param builder Printer capabilities builder
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setDuplexModes(PrinterCapabilitiesInfo.Builder builder, SharedPreferences sharedPreferences) {
        Utility.logMessage(TAG, Log.DEBUG, "setDuplexModes()");

        // Duplex capability is tested with A4 only. A capable device offers all three modes, with
        // the stored mode as default and none when nothing is stored. For example, a stored
        // long-edge value makes long edge the default. A device that is not capable gets simplex
        // only.
        int dmPref = sharedPreferences.getInt("PRINT_DUPLEX_MODE", PrintAttributes.DUPLEX_MODE_NONE);

        if (Utility.isDuplexCapable(connector, PrintAttributes.MediaSize.ISO_A4)) {
            if (dmPref == PrintAttributes.DUPLEX_MODE_SHORT_EDGE) {
                builder.setDuplexModes(
                        PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_LONG_EDGE |
                                PrintAttributes.DUPLEX_MODE_SHORT_EDGE,
                        PrintAttributes.DUPLEX_MODE_SHORT_EDGE);
            } else if (dmPref == PrintAttributes.DUPLEX_MODE_LONG_EDGE) {
                builder.setDuplexModes(
                        PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_LONG_EDGE |
                                PrintAttributes.DUPLEX_MODE_SHORT_EDGE,
                        PrintAttributes.DUPLEX_MODE_LONG_EDGE);
            } else {
                builder.setDuplexModes(
                        PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_LONG_EDGE |
                                PrintAttributes.DUPLEX_MODE_SHORT_EDGE,
                        PrintAttributes.DUPLEX_MODE_NONE);
            }
        } else {
            builder.setDuplexModes(PrintAttributes.DUPLEX_MODE_NONE, PrintAttributes.DUPLEX_MODE_NONE);
        }
    }

    /**
     * Starts printing the queued job.
     *
     * @param job the print job to print
     */
    private void startPrint(final android.printservice.PrintJob job) {
        Utility.logMessage(TAG, Log.DEBUG, "startPrint()");

        // The settings snapshot is taken before posting. The runnable writes it back to the field
        // so that printJpeg reads this job's settings.
        final PrintJobSetting queuedJobSetting = jobSetting;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "        run()");

                WifiManager manager = (WifiManager) printService.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                // Wi-Fi is checked again when the job actually runs, and the job fails at once if
                // Wi-Fi is off.
                if (manager == null || !manager.isWifiEnabled()) {
                    job.fail(printService.getString(R.string.error_print_error));
                    return;
                }

                // The job parameter and its settings are used, not the fields, which a job queued
                // after this one has already replaced.
                final PrinterId printerId = job.getInfo().getPrinterId();
                jobSetting = queuedJobSetting;
                // The write file saved during validation holds the connector and the Wi-Fi Direct
                // data for this printer id. Without one there is no connector to print with, so
                // the job fails and any P2P link is dropped.
                final WriteFile file = Utility.loadWriteFile(printService, printerId);
                if (file == null) {
                    job.fail(printService.getString(R.string.error_print_error));
                    if (wifiDirectManager != null) {
                        wifiDirectManager.disconnect();
                    }
                    return;
                }
                // The loaded connector becomes the shared one, which printJpeg copies at its
                // start.
                connector = file.iConnector;
                if (!(file.isWifiDirect)) {
                    printJpeg(job);
                    return;
                }

                // For Wi-Fi Direct printers the current peer list is checked first. Printing
                // starts at once only if the saved peer address is already connected.
                WifiP2pManager wfpManager = (WifiP2pManager) printService.getSystemService(Context.WIFI_P2P_SERVICE);
                if (wfpManager == null) {
                    return;
                }
                // The channel is initialized on the main looper with no channel listener, so the
                // peer-list callback below arrives on the main thread.
                WifiP2pManager.Channel channel = wfpManager.initialize(printService,
                        printService.getMainLooper(), null);
                wfpManager.requestPeers(channel,
                        new WifiP2pManager.PeerListListener() {
                            @Override
                            public void onPeersAvailable(WifiP2pDeviceList peers) {
                                Utility.logMessage(TAG, Log.DEBUG, "            onPeersAvailable()");

                                boolean found = false;
                                ArrayList<WifiP2pDevice> list = new ArrayList<>(peers.getDeviceList());
                                for (WifiP2pDevice dev : list) {
                                    // printJpeg runs once for each connected peer entry with this
                                    // address. The peer list is expected to hold it only once.
                                    if (dev.deviceAddress.equals(file.wifiDirectAddress)) {
                                        if (dev.status == WifiP2pDevice.CONNECTED) {
                                            found = true;
                                            printJpeg(job);
                                        }
                                    }
                                }
                                // When the peer is absent or not connected, a reconnect runs
                                // through OnWifiP2pConnectOnPrintListener. That listener prints on
                                // success and fails the job on failure, when its scan ends, or at
                                // its timeout.
                                if (!found) {
                                    if (wifiDirectControl == null) {
                                        wifiDirectControl = new WifiDirectControl();
                                    }
                                    wifiDirectControl.startWiFiP2pManager(printService.getApplication(),
                                            new OnWifiP2pConnectOnPrintListener(printService.getApplication(),
                                                    handler, wifiDirectControl, file));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Called when picture needs to be printed
     *
     * @param job the picture to print
     */
    private void printJpeg(final android.printservice.PrintJob job) {
        Utility.logMessage(TAG, Log.DEBUG, "printJpeg()");

        // The job keeps the connector it starts with, so a validation that selects another printer
        // on the pool meanwhile does not redirect it.
        final IConnector connector = this.connector;
        if (connector == null) {
            Utility.logMessage(TAG, Log.DEBUG, "    mConnector is null.");
            job.fail(printService.getString(R.string.error_internal_error));
            return;
        }

        // The three setting steps run in this order: extra settings, the media size adjustment,
        // then the job settings captured at queue time. loadJobSettings can fail the job, which
        // the check below catches.
        printSetting.applyExtraSettings(printService, connector, job);
        printSetting.adjustForMediaSize(printService, connector, job);
        printSetting.loadJobSettings(printService, jobSetting, connector, job);
        // A cancelled job, or one the settings failed (too many copies), is dropped before any
        // rasterizing starts.
        if (jobCancelled || job.isFailed()) {
            return;
        }

        try {
            // createImages rasterizes the job's pages into cacheDir and reports through this
            // listener. An exception thrown while starting it is caught at the end and fails the
            // job with an internal error.
            printSetting.createImages(job, connector, cacheDir, new PdfRasterizer.RasterizeListener() {
                @Override
                public void onError(@NotNull final PdfRasterizerException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage;
                            e.printStackTrace();
                            Utility.logMessage(TAG, Log.DEBUG, "    rasterize error: " + e);
                            // Only an error whose message equals "Out of Memory" gets the
                            // out-of-memory text. Every other rasterizer error is reported as an
                            // internal error.
                            if ("Out of Memory".equals(e.getMessage())) {
                                errorMessage = printService.getString(
                                        R.string.error_out_of_memory);
                            } else {
                                errorMessage = printService.getString(R.string.error_internal_error);
                            }
                            job.fail(errorMessage);
                        }
                    });
                }

                @Override
                public void onFinished(@NotNull final File[] pdfFiles) {
                    // Building and submitting the SDK job runs on the executor. The resulting
                    // state is then reported back to the job through handler.
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            Utility.logMessage(TAG, Log.DEBUG, "    run()");

                            // state starts as ErrorJob. So an InvalidJobParametersException, or
                            // any other exception thrown before submit returns, still ends with
                            // job.fail through the finally block.
                            Job.JobState state = Job.JobState.ErrorJob;
                            try {
                                printSetting.setPdfFiles(pdfFiles);
                                // The PDF files are set on printSetting before the job is built
                                // from them. currentPrintJob is passed in and then cleared in
                                // finally after each submission.
                                currentPrintJob = printSetting.createPrintJob(false, connector,
                                        currentPrintJob, printService, TAG);
                                state = connector.submit(currentPrintJob);
                            } catch (InvalidJobParametersException e) {
                                e.printStackTrace();
                            } finally {
                                Utility.logMessage(TAG, Log.DEBUG, "        finally");

                                currentPrintJob = null;

                                final Job.JobState finalState = state;
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Utility.logMessage(TAG, Log.DEBUG, "        run()");

                                        // Only SuccessJob completes the job. Every other state,
                                        // including the ErrorJob default, fails it.
                                        if (finalState == Job.JobState.SuccessJob) {
                                            job.complete();
                                        } else {
                                            job.fail(printService.getString(
                                                    R.string.error_print_error));
                                        }
                                    }
                                });
                                // After any submission, whatever the connection type, Wi-Fi Direct
                                // scanning is stopped and the P2P link dropped whenever a manager
                                // exists.
                                if (wifiDirectManager != null) {
                                    stopWifiDirectDiscovery();
                                    wifiDirectManager.disconnect();
                                }
                            }
                        }
                    };
                    ThreadPoolManager.getExecutor().execute(task);
                }

                @Override
                public void onPageCount(int i) {

                }

                @Override
                public void onPageSaved(@NotNull File file, int i) {

                }
            });
        } catch (Exception e) {
            Utility.logMessage(TAG, Log.DEBUG, "    createImages() error: " + e);
            job.fail(printService.getString(R.string.error_internal_error));
        }
    }

    /**
     * After connecting the provider with the printer.
     * Generate and add a PrinterDiscoverySession the information that has been created
     *
     * @param cDescriptor  ConnectorDescriptor to Add as PrinterInfo
     * @param printerId    The printerId associated with the ConnectorDescriptor
     * @param printSession The Print Session that started Device discovery.
     */
    private void validateDevice(final ConnectorDescriptor cDescriptor
            , final PrinterId printerId, final PrinterDiscoverySession printSession) {

        Utility.logMessage(TAG, Log.DEBUG, "validateDevice()");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                // Discovery is paused only around createConnector and resubmitted right after it,
                // before capabilities are built.
                stopWifiDirectDiscovery();
                stopNetworkDiscovery();
                // The country of the current locale is converted with fromISO_3166_1_Alpha2 to
                // select the connector's CountrySpec.
                IConnector newConnector = cDescriptor.createConnector(CountrySpec
                        .fromISO_3166_1_Alpha2(resources.getConfiguration().locale.getCountry()));
                submitWifiDirectTask();
                submitNetworkTasks();
                // selectConnector runs only when the service is a BrPrintService. Otherwise
                // connector keeps its previous value, and both the write file and the capabilities
                // below describe that connector.
                if (printService instanceof BrPrintService) {
                    selectConnector(newConnector);
                }

                final WriteFile file = new WriteFile();
                // The write file is saved only if the printer info is accepted. A later job then
                // reloads this connector in startPrint.
                file.iConnector = connector;
                // A null builder, which means the connector has no device or printer info, ends
                // validation without adding the printer or saving a file.
                PrinterCapabilitiesInfo.Builder builder = createPrinterCapabilities(printerId);
                if (builder == null) {
                    return;
                }
                PrinterCapabilitiesInfo capabilities = builder.build();
                // The printer is reported as idle, under the descriptor's display name, with the
                // capabilities just built.
                PrinterInfo.Builder infoBuilder = new PrinterInfo.Builder(printerId
                        , Utility.getDisplayName(cDescriptor), PrinterInfo.STATUS_IDLE);
                infoBuilder.setCapabilities(capabilities);
                final PrinterInfo printerInfo = infoBuilder.build();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utility.logMessage(TAG, Log.DEBUG, "    run()");
                        if (Utility.addPrinterInfo(lockClass, printerInfo, printSession)) {
                            Utility.saveWriteFileAsync(printService, printerId, file);
                        }
                    }
                });

            }
        };
        ThreadPoolManager.getExecutor().execute(task);
    }

    /**
     * Wi-Fi Direct validation first shows the progress dialog, then drops any current P2P link and
     * connects to the peer through connectWifiDirectDevice.
     */
    private void validateWifiDirectDevice(final ConnectorDescriptor descriptor
            , final PrinterId printerId, final PrinterDiscoverySession printSession) {
        Utility.logMessage(TAG, Log.DEBUG, "wdValidateDevice()");

        handler.post(new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(TAG, Log.DEBUG, "    run()");
                // The progress dialog opens only when more than one second has passed since its
                // last recorded dismissal. For example, a dismissal stored 500 ms ago suppresses
                // it. With nothing stored the stored time is 0, so the dialog shows.
                SharedPreferences preferences = printService.getSharedPreferences("DIALOG_DISMISS",
                        Context.MODE_PRIVATE);
                long initial_time = preferences.getLong("DIALOG_DISMISS_TIME", 0);
                long current_time = System.currentTimeMillis();
                long diff = current_time - initial_time;
                if (diff > 1000) {
                    Intent dialogIntent = new Intent(printService, ProgressDialogActivity.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    printService.startActivity(dialogIntent);
                }
            }
        });

        // wifiDirectManager is set by this point: WifiDirectConnectorDescriptor entries come only
        // from the P2P listeners, and each of them creates the manager first. The connection
        // proceeds whether the disconnect succeeds or fails.
        wifiDirectManager.disconnect(new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Utility.logMessage(TAG, Log.DEBUG, "    onSuccess()");
                connectWifiDirectDevice(descriptor, printerId, printSession);
            }

            @Override
            public void onFailure(int reason) {
                Utility.logMessage(TAG, Log.DEBUG, "    onFailure()");
                connectWifiDirectDevice(descriptor, printerId, printSession);
            }
        });
    }

    /**
     * Connects to the Wi-Fi Direct peer and, on success, registers its capabilities and saves a
     * write file for later jobs.
     */
    private void connectWifiDirectDevice(final ConnectorDescriptor descriptor
            , final PrinterId printerId, final PrinterDiscoverySession printSession) {
        Utility.logMessage(TAG, Log.DEBUG, "mManagerConnect()");

        // Network scans stop during the connection. onDeviceConnected resubmits all discovery,
        // while onConnectionFailure does not.
        stopNetworkDiscovery();
        WifiDirectDeviceInfo wifiDirectDeviceInfo = new WifiDirectDeviceInfo();
        wifiDirectDeviceInfo.setModelName(descriptor.getModelName());
        wifiDirectDeviceInfo.setWifiDirectAddress(((WifiDirectConnectorDescriptor) descriptor).getWifiDirectAddress());
        wifiDirectDeviceInfo.setWifiDirectName(((WifiDirectConnectorDescriptor) descriptor).getWifiDirectDeviceName());
        wifiDirectManager.connectToPeer(wifiDirectDeviceInfo, true, false,
                new WifiDirectInterface.OnDeviceConnectionListener() {
                    @Override
                    public void onDeviceConnected(IConnector iConnector) {
                        Utility.logMessage(TAG, Log.DEBUG, "    onDeviceConnected()");
                        submitWifiDirectTask();
                        submitNetworkTasks();
                        if (printService instanceof BrPrintService) {
                            selectConnector(iConnector);
                        }

                        // Unlike validateDevice, this write file records the Wi-Fi Direct flag,
                        // model name, address and device name. startPrint uses them to find the
                        // peer and reconnect later.
                        final WriteFile file = new WriteFile();
                        file.iConnector = connector;
                        file.isWifiDirect = true;
                        file.modelName = descriptor.getModelName();
                        file.wifiDirectAddress = ((WifiDirectConnectorDescriptor) descriptor
                                ).getWifiDirectAddress();
                        file.wifiDirectDeviceName = ((WifiDirectConnectorDescriptor) descriptor
                                ).getWifiDirectDeviceName();

                        // The FINISH_DIALOG broadcast is sent on both outcomes, for the progress
                        // dialog started in validateWifiDirectDevice.
                        Intent finishDialogIntent = new Intent("FINISH_DIALOG");
                        printService.sendBroadcast(finishDialogIntent);

                        synchronized (lock) {
                            // notifyAll wakes any thread waiting on lock for this connection
                            // attempt to end. The failure callback below does the same.
                            lock.notifyAll();
                        }

                        PrinterCapabilitiesInfo.Builder builder = createPrinterCapabilities(printerId);
                        if (builder == null) {
                            return;
                        }
                        PrinterCapabilitiesInfo capabilities = builder.build();
                        PrinterInfo.Builder infoBuilder = new PrinterInfo.Builder(printerId,
                                Utility.getDisplayName(descriptor), PrinterInfo.STATUS_IDLE);
                        infoBuilder.setCapabilities(capabilities);
                        final PrinterInfo printerInfo = infoBuilder.build();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utility.logMessage(TAG, Log.DEBUG, "        run()");
                                if (Utility.addPrinterInfo(lockClass, printerInfo, printSession)) {
                                    Utility.saveWriteFileAsync(printService, printerId, file);
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionFailure() {
                        Utility.logMessage(TAG, Log.DEBUG, "    onConnectionFailure()");
                        // On failure the link is dropped and no printer info is added, so the
                        // printer stays without capabilities until tracking starts again.
                        wifiDirectManager.disconnect();

                        Intent finishDialogIntent = new Intent("FINISH_DIALOG");
                        printService.sendBroadcast(finishDialogIntent);

                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
    }

    /**
     * Discovers Wi-Fi Direct printers and adds them to the discovery session.
     */
    class OnWifiP2pConnectOnDiscoveryListener
            implements WifiDirectInterface.OnWifiP2pReadyListener {

        /**
         * Context, handler and control are kept only to create the shared wifiDirectManager when
         * no earlier listener has created it.
         */
        private final Context mContext;
        private final Handler mHandler;
        private final WifiDirectControl mControl;
        private final PrinterDiscoverySession discoverySession;

        /**
         * @param context   ApplicationContext
         * @param handler   handler
         * @param control   WifiDirectControl
         * @param session   The Print Session that started Device discovery.
         */
        OnWifiP2pConnectOnDiscoveryListener(Context context, Handler handler,
                                            WifiDirectControl control, PrinterDiscoverySession session) {

            // Built by the Wi-Fi Direct discovery task with the session it registers printers
            // into.
            Utility.logMessage(TAG, Log.DEBUG, "OnWifiP2pConnectOnDiscoveryListener()");
            mContext = context;
            mHandler = handler;
            mControl = control;
            discoverySession = session;
        }

        @Override
        public void onWifiP2pManagerReady() {

            Utility.logMessage(TAG, Log.DEBUG, "onWifiP2pManagerReady()");

            // The manager is created at most once. It is then shared by all three listener
            // classes, the validation paths and the print paths.
            if (wifiDirectManager == null) {

                wifiDirectManager = new WifiDirectManager(mContext, mHandler, mControl);
            }

            // A disconnect always runs before scanning, and discovery goes on whatever the result
            // of the disconnect.
            wifiDirectManager.disconnect(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {

                    Utility.logMessage(TAG, Log.DEBUG, "    onSuccess()");
                    discoverAndRegister(discoverySession);
                }

                @Override
                public void onFailure(int status) {

                    Utility.logMessage(TAG, Log.DEBUG, "    onFailure()");
                    discoverAndRegister(discoverySession);
                }
            });
        }

        /**
         * Scans for P2P devices and posts each new one to the session as a discovered printer.
         */
        private void discoverAndRegister(final PrinterDiscoverySession session) {

            Utility.logMessage(TAG, Log.DEBUG, "mManagerDiscover()");

            // Each found device becomes a WifiDirectConnectorDescriptor, whose support always
            // returns true. So only the matching test filters devices here, which skips any
            // already represented in the list.
            wifiDirectManager.startDiscovery(new WifiDirectInterface.OnDeviceQueryListener() {
                @Override
                public void onDeviceFound(WifiDirectDeviceInfo wifiDirectDeviceInfo) {

                    final WifiDirectConnectorDescriptor connectorDescriptor =
                            new WifiDirectConnectorDescriptor(wifiDirectDeviceInfo);

                    Utility.logMessage(TAG, Log.DEBUG, "    onDeviceFound()");
                    Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));

                    if((connectorDescriptor.support(ConnectorDescriptor.Function.Print))
                            && (!Utility.containsMatchingDescriptor(connectorDescriptor, discoveredDescriptors))){

                        // The add is posted to handler, and a thread exception is only printed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Utility.addDiscoveredPrinter(printService, lockClass, connectorDescriptor,
                                            discoveredDescriptors, session, true, true);
                                } catch (Utility.NotCalledOnMainThreadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onQueryStopped() {

                    Utility.logMessage(TAG, Log.DEBUG, "    onQueryStopped()");
                }
            }, true);
        }
    }


    /**
     * Class to connect WiFi-direct device callback.
     */
    class OnWifiP2pConnectOnPrintListener implements WifiDirectInterface.OnWifiP2pReadyListener {

        private final Context mContext;
        private final Handler mHandler;
        private final WifiDirectControl mControl;
        /**
         * writeFile holds the peer address, name and model saved when the printer was validated.
         */
        private final WriteFile writeFile;

        /**
         * @param context   ApplicationContext
         * @param handler   handler
         * @param control   WifiDirectControl
         * @param file      WifiDirect device
         */
        OnWifiP2pConnectOnPrintListener(Context context, Handler handler,
                                        WifiDirectControl control, WriteFile file) {

            // Built by startPrint when the saved peer is not connected, with the write file loaded
            // for the job's printer.
            Utility.logMessage(TAG, Log.DEBUG, "OnWifiP2pConnectOnPrintListener()");
            mContext = context;
            mHandler = handler;
            mControl = control;
            writeFile = file;
        }

        @Override
        public void onWifiP2pManagerReady() {

            Utility.logMessage(TAG, Log.DEBUG, "onWifiP2pManagerReady()");

            if (wifiDirectManager == null) {

                wifiDirectManager = new WifiDirectManager(mContext, mHandler, mControl);
            }

            wifiDirectManager.disconnect(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {

                    Utility.logMessage(TAG, Log.DEBUG, "    onSuccess()");
                    discoverDevices();
                }

                @Override
                public void onFailure(int status) {

                    Utility.logMessage(TAG, Log.DEBUG, "    onFailure()");
                    discoverDevices();
                }
            });
        }

        /**
         * Starts a 90-second timeout and a P2P scan. A scan report of the saved address leads to
         * connectAndPrint.
         */
        private void discoverDevices() {

            Utility.logMessage(TAG, Log.DEBUG, "mManagerDiscover()");
            // The job that started this reconnect; the field may hold a later job by the time
            // the callbacks below run.
            final android.printservice.PrintJob reconnectJob = printJob;
            // Fails the job if it is still running after the timeout
            Runnable subTask = new Runnable() {
                @Override
                public void run() {
                    Utility.logMessage(TAG, Log.DEBUG, "    run()");
                    try {
                        // The wait is 90 seconds (90000 ms). An interrupt ends the wait early, and
                        // the job check below still runs.
                        Thread.sleep(90000); // blocks this thread
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utility.logMessage(TAG, Log.DEBUG, "        run()");
                            // The reconnect's job may have finished meanwhile. Only a job still
                            // in the started state is failed.
                            if (reconnectJob != null && reconnectJob.isStarted()) {
                                reconnectJob.fail(printService.getString(R.string.error_print_error));
                            }
                        }
                    });
                }
            };
            // The timeout starts before the scan, so the 90 seconds cover both finding the peer
            // and connecting to it.
            ThreadPoolManager.getExecutor().execute(subTask);
            wifiDirectManager.startDiscovery(new WifiDirectInterface.OnDeviceQueryListener() {
                @Override
                public void onDeviceFound(WifiDirectDeviceInfo wifiDirectDeviceInfo) {
                    Utility.logMessage(TAG, Log.DEBUG, "    onDeviceFound()");

                    String addr = wifiDirectDeviceInfo.getWifiDirectAddress();
                    // Every report of the saved address starts a new connect attempt. Reports of
                    // other devices are ignored.
                    if (writeFile.wifiDirectAddress.equals(addr)) {
                        connectAndPrint();
                    }
                }

                @Override
                public void onQueryStopped() {
                    Utility.logMessage(TAG, Log.DEBUG, "    onQueryStopped()");

                    // The end of the scan fails the job that was captured when the scan started.
                    reconnectJob.fail(printService.getString(R.string.error_print_error));
                }
            }, true);
        }

        /**
         * Reconnects to the saved peer and prints over the new connection.
         */
        private void connectAndPrint() {

            Utility.logMessage(TAG, Log.DEBUG, "printJpegViaWiFiDirect()");

            // The device info is rebuilt from the saved write file, not from the scan result.
            WifiDirectDeviceInfo wifiDirectDeviceInfo = new WifiDirectDeviceInfo();
            wifiDirectDeviceInfo.setModelName(writeFile.modelName);
            wifiDirectDeviceInfo.setWifiDirectAddress(writeFile.wifiDirectAddress);
            wifiDirectDeviceInfo.setWifiDirectName(writeFile.wifiDirectDeviceName);

            wifiDirectManager.connectToPeer(wifiDirectDeviceInfo, true, false,
                    new WifiDirectInterface.OnDeviceConnectionListener() {
                        @Override
                        public void onDeviceConnected(IConnector iConnector) {
                            Utility.logMessage(TAG, Log.DEBUG, "    onDeviceConnected()");
                            // This overwrites the shared connector so printJpeg sends to the
                            // device just reconnected over Wi-Fi Direct.
                            connector = iConnector;
                            // printJpeg receives the printJob field, which holds the most recently
                            // queued job.
                            printJpeg(printJob);
                        }

                        @Override
                        public void onConnectionFailure() {
                            Utility.logMessage(TAG, Log.DEBUG, "    onConnectionFailure()");
                            wifiDirectManager.disconnect();
                            printJob.fail(printService.getString(R.string.error_print_error));
                        }
                    });
        }
    }

    /**
     * Class to connect WiFi-direct device callback.
     */
    class OnWifiP2pConnectOnSelectedAtFirstListener implements WifiDirectInterface.OnWifiP2pReadyListener {

        private final Context mContext;
        private final Handler mHandler;
        private final WifiDirectControl mControl;
        private final PrinterId printerId;
        private final PrinterDiscoverySession discoverySession;

        /**
         * @param context   ApplicationContext
         * @param handler   handler
         * @param control   WifiDirectControl
         * @param session   The Print Session that started Device discovery.
         * @param id        PrinterId for the Print Session.
         */
        OnWifiP2pConnectOnSelectedAtFirstListener(Context context, Handler handler,
                                                  WifiDirectControl control, PrinterDiscoverySession session, PrinterId id) {

            // Built by trackPrinterConnection for a Wi-Fi Direct id that has no discovered
            // descriptor yet.
            Utility.logMessage(TAG, Log.DEBUG, "OnWifiP2pConnectOnSelectedAtFirstListener()");
            mContext = context;
            mHandler = handler;
            mControl = control;
            discoverySession = session;
            printerId = id;
        }

        @Override
        public void onWifiP2pManagerReady() {

            Utility.logMessage(TAG, Log.DEBUG, "onWifiP2pManagerReady()");

            if (wifiDirectManager == null) {

                wifiDirectManager = new WifiDirectManager(mContext, mHandler, mControl);
            }

            wifiDirectManager.disconnect(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {

                    Utility.logMessage(TAG, Log.DEBUG, "    onSuccess()");
                    discoverAndPrint(discoverySession);
                }

                @Override
                public void onFailure(int status) {

                    Utility.logMessage(TAG, Log.DEBUG, "    onFailure()");
                    discoverAndPrint(discoverySession);
                }
            });
        }

        /**
         * Scans for the tracked printer. The first matching device is added to the session and
         * validated, and every other report restarts discovery.
         */
        private void discoverAndPrint(final PrinterDiscoverySession session) {

            Utility.logMessage(TAG, Log.DEBUG, "mManagerDiscover()");

            // found is a one-element array so that the anonymous callbacks can change it. It is
            // set on the handler thread once the first matching device is about to be added.
            final boolean[] found = {false};
            stopNetworkDiscovery();

            wifiDirectManager.startDiscovery(new WifiDirectInterface.OnDeviceQueryListener() {
                @Override
                public void onDeviceFound(WifiDirectDeviceInfo wifiDirectDeviceInfo) {

                    final WifiDirectConnectorDescriptor descriptor = new WifiDirectConnectorDescriptor(wifiDirectDeviceInfo);

                    Utility.logMessage(TAG, Log.DEBUG, "    onDeviceFound()");
                    Utility.logMessage(TAG, Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                    // Every non-matching report, and every report after a match, resubmits all
                    // discovery tasks. Network discovery was stopped just above for this scan.
                    if (found[0] ||
                            !Utility.isSamePrinterAsDescriptor(printerId, descriptor) ||
                            !descriptor.support(ConnectorDescriptor.Function.Print)) {
                        submitWifiDirectTask();
                        submitNetworkTasks();
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utility.logMessage(TAG, Log.DEBUG, "        run()");
                            // found is set before the add, so later reports are skipped even when
                            // the add then fails.
                            found[0] = true;
                            PrinterId id = null;
                            try {
                                id = Utility.addAndGetPrinterId(printService, lockClass,
                                        descriptor, discoveredDescriptors, session);
                            } catch (Utility.NotCalledOnMainThreadException e) {
                                e.printStackTrace();
                            } finally {
                                // Discovery is resumed here unless the printer is validated
                                if (id == null) {
                                    submitWifiDirectTask();
                                    submitNetworkTasks();
                                }
                            }
                            if (id != null) {
                                // A found printer goes through validateWifiDirectDevice, which
                                // connects to it and then adds its capabilities.
                                validateWifiDirectDevice(descriptor, id, session);
                            }
                        }
                    });
                }

                @Override
                public void onQueryStopped() {

                    Utility.logMessage(TAG, Log.DEBUG, "    onQueryStopped()");
                }
            }, true);
        }
    }


    /**
     * ConnectorDescriptor backed by a WifiDirectDeviceInfo.
     */
    public static class WifiDirectConnectorDescriptor extends ConnectorDescriptor {

        /**
         * Data from the P2P scan. The address serves as both the Wi-Fi Direct address and the
         * descriptor identifier.
         */
        public final WifiDirectDeviceInfo deviceInfo;

        WifiDirectConnectorDescriptor(WifiDirectDeviceInfo info) {
            Utility.logMessage(TAG, Log.DEBUG, "WifiDirectConnectorDescriptor()");

            deviceInfo = info;
        }

        @Override
        public IConnector createConnector(CountrySpec countrySpec) {
            Utility.logMessage(TAG, Log.DEBUG, "createConnector()");
            // This returns null. Wi-Fi Direct connectors come from WifiDirectManager.connectToPeer
            // instead, so this descriptor must not go through validateDevice.
            return null;
        }

        @Override
        public String getModelName() {
            Utility.logMessage(TAG, Log.DEBUG, "getModelName()");

            return deviceInfo.getModelName();
        }

        String getWifiDirectAddress() {

            Utility.logMessage(TAG, Log.DEBUG, "getWifiDirectAddress()");
            return deviceInfo.getWifiDirectAddress();
        }

        /**
         * Returns the Wi-Fi Direct address, the same value as getWifiDirectAddress.
         */
        @Override
        public String getDescriptorIdentifier() {

            Utility.logMessage(TAG, Log.DEBUG, "getDescriptorIdentifier()");
            return deviceInfo.getWifiDirectAddress();
        }

        /**
         * Every function is reported as supported, so the Function.Print checks in the listeners
         * never reject a Wi-Fi Direct device.
         */
        @Override
        public boolean support(Function function) {

            Utility.logMessage(TAG, Log.DEBUG, "support()");
            return true;
        }

        /**
         * @return a human readable name for Wi-Fi Direct devices.
         */
        String getWifiDirectDeviceName() {

            Utility.logMessage(TAG, Log.DEBUG, "getWifiDirectDeviceName()");
            return deviceInfo.getWifiDirectName();
        }
    }

    /**
     * Each call submits a new run and overwrites the stored Future, so stopWifiDirectDiscovery can
     * cancel only the latest run. Before the first successful startPrinterDiscovery the task is
     * null and nothing happens.
     */
    private void submitWifiDirectTask() {
        if (wifiDirectTask != null) {
            wifiDirectFuture = ThreadPoolManager.getExecutor().submit(wifiDirectTask);
        }
    }

    /**
     * Submits whichever of the four network discovery runnables exist, storing each Future for
     * stopNetworkDiscovery. Each call replaces the earlier Futures.
     */
    private void submitNetworkTasks() {
        if (broadcastDiscoveryTask != null) {
            broadcastFuture = ThreadPoolManager.getExecutor().submit(broadcastDiscoveryTask);
        }
        if (pjDiscoveryTask != null) {
            pjFuture = ThreadPoolManager.getExecutor().submit(pjDiscoveryTask);
        }
        if (rjDiscoveryTask != null) {
            rjFuture = ThreadPoolManager.getExecutor().submit(rjDiscoveryTask);
        }
        if (qlDiscoveryTask != null) {
            qlFuture = ThreadPoolManager.getExecutor().submit(qlDiscoveryTask);
        }
    }

    /**
     * Stops the manager's scan, then cancels the stored task with interruption. Each step is
     * skipped when its object is null.
     */
    private void stopWifiDirectDiscovery() {
        if (wifiDirectManager != null) {
            wifiDirectManager.stopDiscovery();
        }
        if (wifiDirectFuture != null) {
            wifiDirectFuture.cancel(true);
        }
    }

    /**
     * Each discovery object is told to stop, and then the stored Futures are cancelled with
     * interruption. Null entries are skipped, so this can be called before discovery has ever
     * started.
     */
    private void stopNetworkDiscovery() {
        if (mfcDiscovery != null) {
            mfcDiscovery.stopDiscover();
        }
        if (pjDiscovery != null) {
            pjDiscovery.stopDiscover();
        }
        if (rjDiscovery != null) {
            rjDiscovery.stopDiscover();
        }
        if (qlDiscovery != null) {
            qlDiscovery.stopDiscover();
        }

        if (broadcastFuture != null) {
            broadcastFuture.cancel(true);
        }
        if (pjFuture != null) {
            pjFuture.cancel(true);
        }
        if (rjFuture != null) {
            rjFuture.cancel(true);
        }
        if (qlFuture != null) {
            qlFuture.cancel(true);
        }
    }
}
