/*
 * Static helpers that sit between an Android print service and a printer SDK: they turn a print
 * job's attributes and per-model saved option codes into SDK settings, sort connectors and
 * discovery descriptors into printer families and transports, and keep printer identities as
 * key=value local-id strings. A job usually passes through getAdvancedOptions, which fills int
 * codes. The codes then go through getDuplex, getMargin, getResolution, getMediaSize and the tray,
 * halftone and feed mappers, which turn them into SDK enums. Discovery code builds a local id with
 * getPrinterIdString and wraps it with getPrinterId; the parse and get helpers read its fields
 * back, so isSamePrinter and its variants can pair a network printer with its Wi-Fi Direct
 * counterpart through a derived MAC address. File helpers clear a cache folder, copy a job's PDF
 * into it and store one serialized WriteFile per printer address, and the only locking is on
 * caller-supplied objects.
 */
package com.obvovan.printservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintPjPaperKind;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.QLSeriesNetConnector;
import com.obvovan.sdk.network.RJSeriesNetConnector;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.usb.PJSeriesUsbConnector;
import com.obvovan.sdk.usb.RJSeriesUsbConnector;
import com.obvovan.sdk.usb.discovery.PJSeriesUsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.RJSeriesUsbConnectorDescriptor;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static and the class keeps no mutable state. The family checks are repeated in
 * separate if chains in getAdvancedOptions, getResolution, addResolutions and
 * isSupportedConnector, so a new printer family shows up in none of them until it is added to
 * each.
 */
public class Utility {
    /**
     * Platform media sizes held as constants for comparison. getDuplex compares their portrait
     * forms with the job's size, while isPortraitOnlySize and isPhotoMediaId compare only their
     * ids.
     */
    private final static PrintAttributes.MediaSize letterSize = PrintAttributes.MediaSize.NA_LETTER;
    private final static PrintAttributes.MediaSize a4Size = PrintAttributes.MediaSize.ISO_A4;
    private final static PrintAttributes.MediaSize a3Size = PrintAttributes.MediaSize.ISO_A3;
    private final static PrintAttributes.MediaSize b4Size = PrintAttributes.MediaSize.JIS_B4;
    private final static PrintAttributes.MediaSize b5Size = PrintAttributes.MediaSize.JIS_B5;
    private final static PrintAttributes.MediaSize index4x6Size = PrintAttributes.MediaSize.NA_INDEX_4X6;
    private final static PrintAttributes.MediaSize hagakiSize = PrintAttributes.MediaSize.JPN_HAGAKI;
    private final static PrintAttributes.MediaSize legalSize = PrintAttributes.MediaSize.NA_LEGAL;
    private final static PrintAttributes.MediaSize ledgerSize = PrintAttributes.MediaSize.NA_LEDGER;
    private final static PrintAttributes.MediaSize a5Size = PrintAttributes.MediaSize.ISO_A5;
    private final static PrintAttributes.MediaSize b6Size = PrintAttributes.MediaSize.JIS_B6;
    private final static PrintAttributes.MediaSize a6Size = PrintAttributes.MediaSize.ISO_A6;

    /**
     * A null job, or a job with no media size, gives 0.0. Otherwise the width in mils is scaled by
     * 0.001, so A4's 8270 mils becomes 8.27 inches. The size is used as the job states it, with no
     * portrait normalization.
     */
    public static double getPdfWidthInInch(PrintJob printJob) {
        logMessage("Utility", Log.DEBUG, "getPdfWidthInInch()");

        double width = 0.0;

        if (printJob != null) {
            // The job's info and attributes are assumed non-null; only the media size is checked.
            PrintAttributes.MediaSize mediaSize = printJob.getInfo().getAttributes().getMediaSize();

            if (mediaSize != null) {
                // WidthMils/HeightMils are in thousandths of an inch, e.g. for A4 they are: HeightMils=11690, WidthMils=8270
                width = mediaSize.getWidthMils() * 0.001;
            }
        }

        return width;
    }

    /**
     * Same scaling as getPdfWidthInInch, applied to the height: A4's 11690 mils gives 11.69
     * inches, and a null job or unset size gives 0.0.
     */
    public static double getPdfHeightInInch(PrintJob printJob) {
        logMessage("Utility", Log.DEBUG, "getPdfHeightInInch()");

        double height = 0.0;

        if (printJob != null) {
            PrintAttributes.MediaSize mediaSize = printJob.getInfo().getAttributes().getMediaSize();

            if (mediaSize != null) {
                // WidthMils/HeightMils are in thousandths of an inch, e.g. for A4 they are: HeightMils=11690, WidthMils=8270
                height = mediaSize.getHeightMils() * 0.001;
            }
        }

        return height;
    }

    /*********************
     * maintenanceCacheFolder
     * make files directory
     *
     * @param context
     *********************/
    public static void maintenanceCacheFolder(Context context) {
        // Makes sure a folder named cache exists under the app files directory and deletes the
        // entries directly inside it. Subfolders are removed only when already empty, because
        // File.delete fails on a non-empty directory. Each failed delete is logged, not raised.
        logMessage("Utility", Log.DEBUG, "maintenanceCacheFolder()");

        String filesDir = context.getFilesDir().getPath();
        File cacheFolder = new File(filesDir, "cache");
        // mkdirs also returns false when the folder already exists, so this log line appears on
        // every call after the first. The exists check below retries creation only when the folder
        // is really absent.
        boolean isSucceeded = cacheFolder.mkdirs();

        if (!isSucceeded) {
            logMessage("Utility", Log.DEBUG, "File mkdirs error");
        }

        try {
            if (!cacheFolder.exists()) {
                isSucceeded = cacheFolder.mkdirs();

                if (!isSucceeded) {
                    logMessage("Utility", Log.DEBUG, "File mkdirs error");
                }
            }

            // listFiles returns null when the path is not a readable directory, for example when
            // both mkdirs calls failed, and the cleanup loop is then skipped.
            File[] list = cacheFolder.listFiles();

            if (list != null) {
                for (File file : list) {
                    isSucceeded = file.delete();

                    if (!isSucceeded) {
                        logMessage("Utility", Log.DEBUG, "File delete error");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the file calls, such as a SecurityException, is printed and
            // swallowed. The method returns nothing, so callers cannot tell that cleanup failed.
            e.printStackTrace();
        }
    }

    /*********************
     * makeCacheFolder
     * make cache directory
     *
     * @param context
     * @return
     *********************/
    public static File makeCacheFolder(Context context) {
        // Returns the cache folder under the app cache directory, emptied if it existed and
        // created if it was missing. The File is returned even when mkdirs fails, so the failure
        // only shows when something is later written into it, as savePdf does.
        logMessage("Utility", Log.DEBUG, "makeCacheFolder()");

        // This folder lives under the app cache directory, not the files directory that
        // maintenanceCacheFolder uses.
        File baseFolder = context.getCacheDir();
        File cacheFolder = new File(baseFolder, "cache");
        boolean isSucceeded;

        // An existing folder loses every direct entry, including any PDF an earlier job left there
        // through savePdf, so each call starts from an empty folder.
        if ((cacheFolder != null) && (cacheFolder.exists())) {
            File[] list = cacheFolder.listFiles();

            if (list != null) {
                for (File file : list) {
                    if (file != null) {
                        if (file.exists()) {
                            isSucceeded = file.delete();

                            if (!isSucceeded) {
                                logMessage("Utility", Log.DEBUG, "File delete error");
                            }
                        }
                    }
                }
            }
        } else {
            if (cacheFolder != null) {
                // A folder missing at this point is created together with any missing parents; a
                // false result is only logged.
                isSucceeded = cacheFolder.mkdirs();
            } else {
                isSucceeded = false;
            }

            if (!isSucceeded) {
                logMessage("Utility", Log.DEBUG, "File mkdirs error");
            }
        }

        return cacheFolder;
    }

    /**
     * Strips every occurrence of the vendor name plus a space from the model name, then tests the
     * rest against seven family prefixes. For example, vendor Vendor and model Vendor QL-100 leave
     * QL-100, which matches. The model name must be non-null; a null vendor name becomes the text
     * null before the replace.
     */
    public static boolean hasEsModelName(ConnectorDescriptor connectorDescriptor) {
        logMessage("Utility", Log.DEBUG, "hasEsModelName()");

        boolean hasEsModelName;

        if ((connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("PT-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("QL-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("MW-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("PJ-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("TP-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("TD-")) ||
                (connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "").startsWith("RJ-"))) {
            hasEsModelName = true;
        } else {
            hasEsModelName = false;
        }

        return hasEsModelName;
    }

    /**
     * Matches names that carry the vendor prefix, unlike isPjSeriesModel. isPj773NetDescriptor
     * calls it inside a try block, so a null model name there becomes false instead of an
     * exception.
     */
    private static boolean isPj773Model(ConnectorDescriptor connectorDescriptor) {
        boolean isPj773Model;

        if (connectorDescriptor.getModelName().startsWith("Brother PJ-773")) {
            isPj773Model = true;
        } else {
            isPj773Model = false;
        }

        return isPj773Model;
    }

    /**
     * Four vendor-prefixed names match, not only the one in the method name. isRj2050NetDescriptor
     * uses this list for network RJ descriptors.
     */
    private static boolean isRj2050Model(ConnectorDescriptor connectorDescriptor) {
        boolean isRj2050Model;

        if ((connectorDescriptor.getModelName().startsWith("Brother RJ-2050")) || (connectorDescriptor.getModelName().startsWith("Brother RJ-2140")) ||
                (connectorDescriptor.getModelName().startsWith("Brother RJ-2150")) || (connectorDescriptor.getModelName().startsWith("Brother RJ-4250WB"))) {
            isRj2050Model = true;
        } else {
            isRj2050Model = false;
        }

        return isRj2050Model;
    }

    /**
     * A null descriptor or model name gives false. The three names carry the vendor prefix and
     * feed isQlNetDescriptor.
     */
    private static boolean isQlNwbModel(ConnectorDescriptor connectorDescriptor) {
        if (connectorDescriptor == null) {
            return false;
        }

        if (connectorDescriptor.getModelName() == null) {
            return false;
        }

        if ((connectorDescriptor.getModelName().startsWith("Brother QL-1110NWB")) ||
                (connectorDescriptor.getModelName().startsWith("Brother QL-820NWB")) ||
                (connectorDescriptor.getModelName().startsWith("Brother QL-810W"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These names lack the vendor prefix, so they match only model names reported in bare form.
     * isPjBluetoothDescriptor uses this list.
     */
    private static boolean isPjSeriesModel(ConnectorDescriptor connectorDescriptor) {
        boolean isPjSeriesModel;

        if (connectorDescriptor.getModelName().startsWith("PJ-662") || connectorDescriptor.getModelName().startsWith("PJ-663") ||
                connectorDescriptor.getModelName().startsWith("PJ-762") || connectorDescriptor.getModelName().startsWith("PJ-763") ||
                connectorDescriptor.getModelName().startsWith("PJ-763MFi")) {
            isPjSeriesModel = true;
        } else {
            isPjSeriesModel = false;
        }

        return isPjSeriesModel;
    }

    /**
     * Bare-name list for Bluetooth RJ descriptors. It differs from isRj2050Model's network list in
     * two entries, so one RJ model can be recognized on one transport and not on the other.
     */
    private static boolean isRjSeriesModel(ConnectorDescriptor connectorDescriptor) {
        boolean isRjSeriesModel;

        if (connectorDescriptor.getModelName().startsWith("RJ-2030") || connectorDescriptor.getModelName().startsWith("RJ-2050") ||
                connectorDescriptor.getModelName().startsWith("RJ-2150") || connectorDescriptor.getModelName().startsWith("RJ-4230B") ||
                connectorDescriptor.getModelName().startsWith("RJ-4250WB")) {
            isRjSeriesModel = true;
        } else {
            isRjSeriesModel = false;
        }

        return isRjSeriesModel;
    }

    /**
     * Accepts two of the three names that isQlNwbModel accepts, in bare form.
     * isQlBluetoothDescriptor relies on it, and null input gives false.
     */
    private static boolean isQlWirelessModel(ConnectorDescriptor connectorDescriptor) {
        if (connectorDescriptor == null) {
            return false;
        }

        if (connectorDescriptor.getModelName() == null) {
            return false;
        }

        if ((connectorDescriptor.getModelName().startsWith("QL-1110NWB")) ||
                (connectorDescriptor.getModelName().startsWith("QL-820NWB"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single bare prefix that isPjUsbDescriptor uses to recognize its one USB PJ model.
     */
    private static boolean isPj722Model(ConnectorDescriptor connectorDescriptor) {
        boolean isPj722Model;

        if (connectorDescriptor.getModelName().startsWith("PJ-722")) {
            isPj722Model = true;
        } else {
            isPj722Model = false;
        }

        return isPj722Model;
    }

    /**
     * Connector-side counterpart of isPj773Model that reads modelName from getDevice(). A null
     * device or name throws here, and isPjWifi's try block turns that into false.
     */
    private static boolean isPj773Connector(IConnector connector) {
        boolean isPj773;

        if ((connector != null) && (connector.getDevice().modelName.startsWith("Brother PJ-773"))) {
            isPj773 = true;
        } else {
            isPj773 = false;
        }

        return isPj773;
    }

    /**
     * Single bare prefix that isRjUsbDescriptor uses to recognize its one USB RJ model.
     */
    private static boolean isRj4230bModel(ConnectorDescriptor connectorDescriptor) {
        boolean isRj4230b;

        if (connectorDescriptor.getModelName().startsWith("RJ-4230B")) {
            isRj4230b = true;
        } else {
            isRj4230b = false;
        }

        return isRj4230b;
    }

    /**
     * Connector-side counterpart of isRj2050Model with the same four vendor-prefixed names. The
     * null check covers only the connector, so a missing device is left to isRjWifi's try block.
     */
    private static boolean isRj2050FamilyConnector(IConnector connector) {
        boolean isRj2050Family;

        if ((connector != null) && (connector.getDevice().modelName.startsWith("Brother RJ-2050") ||
                connector.getDevice().modelName.startsWith("Brother RJ-2140") ||
                connector.getDevice().modelName.startsWith("Brother RJ-2150") ||
                connector.getDevice().modelName.startsWith("Brother RJ-4250WB"))) {
            isRj2050Family = true;
        } else {
            isRj2050Family = false;
        }

        return isRj2050Family;
    }

    /**
     * Null-safe at each step. It uses the same three vendor-prefixed names as isQlNwbModel and
     * serves isQlWifi.
     */
    private static boolean isQlNwbConnector(IConnector connector) {
        if (connector == null) {
            return false;
        }

        if (connector.getDevice() == null) {
            return false;
        }

        if (connector.getDevice().modelName == null) {
            return false;
        }

        String modelName = connector.getDevice().modelName;

        if ((modelName.startsWith("Brother QL-1110NWB")) ||
                (modelName.startsWith("Brother QL-820NWB")) ||
                (modelName.startsWith("Brother QL-810W"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bare-name counterpart of isPjSeriesModel for connectors, used by isPjBluetooth.
     */
    private static boolean isPjFamilyConnector(IConnector connector) {
        boolean isPjFamily;

        if ((connector != null) && (connector.getDevice().modelName.startsWith("PJ-662") ||
                connector.getDevice().modelName.startsWith("PJ-663") ||
                connector.getDevice().modelName.startsWith("PJ-762") ||
                connector.getDevice().modelName.startsWith("PJ-763") ||
                connector.getDevice().modelName.startsWith("PJ-763MFi"))) {
            isPjFamily = true;
        } else {
            isPjFamily = false;
        }

        return isPjFamily;
    }

    /**
     * Bare-name counterpart of isRjSeriesModel for connectors, used by isRjBluetooth.
     */
    private static boolean isRjFamilyConnector(IConnector connector) {
        boolean isRjFamily;

        if ((connector != null) && (connector.getDevice().modelName.startsWith("RJ-2030") ||
                connector.getDevice().modelName.startsWith("RJ-2050") ||
                connector.getDevice().modelName.startsWith("RJ-2150") ||
                connector.getDevice().modelName.startsWith("RJ-4230B") ||
                connector.getDevice().modelName.startsWith("RJ-4250WB"))) {
            isRjFamily = true;
        } else {
            isRjFamily = false;
        }

        return isRjFamily;
    }

    /**
     * Bare-name list for QL Bluetooth connectors. It holds all three names while isQlWirelessModel
     * has only two, so a connector can pass here even though its discovery descriptor was not
     * recognized.
     */
    private static boolean isQlFamilyConnector(IConnector connector) {
        if (connector == null) {
            return false;
        }

        if (connector.getDevice() == null) {
            return false;
        }

        if (connector.getDevice().modelName == null) {
            return false;
        }

        String modelName = connector.getDevice().modelName;

        if ((modelName.startsWith("QL-1110NWB")) ||
                (modelName.startsWith("QL-820NWB")) ||
                (modelName.startsWith("QL-810W"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fully null-safe check of one bare prefix, used by isPjUsb.
     */
    private static boolean isPj722Connector(IConnector connector) {
        boolean isPj722;

        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) && (connector.getDevice().modelName.startsWith("PJ-722"))) {
            isPj722 = true;
        } else {
            isPj722 = false;
        }

        return isPj722;
    }

    /**
     * Fully null-safe check of one bare prefix, used by isRjUsb.
     */
    private static boolean isRj4230bConnector(IConnector connector) {
        boolean isRj4230b;

        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) && (connector.getDevice().modelName.startsWith("RJ-4230B"))) {
            isRj4230b = true;
        } else {
            isRj4230b = false;
        }

        return isRj4230b;
    }

    /*********************
     * getAdvancedOptions
     * get advanced options
     *
     * @param context
     * @param connector
     * @param printJob
     * @param mediaType
     * @param quality
     * @param documentLayout
     * @param extraDuplex
     * @param extraBorderless
     * @param extraPaperFeedingTray
     * @param paperEjectionTray
     * @param standardOutputTrayWhenFull
     * @param halftone
     * @param feedMode
     * @param pjPaperKind
     * @param autoCut
     * @param cutAtEnd
     *********************/
    public static void getAdvancedOptions(Context context, IConnector connector, PrintJob printJob, int[] mediaType, int[] quality, int[] documentLayout, int[] extraDuplex, int[] extraBorderless, int[] extraPaperFeedingTray,
                                          int[] paperEjectionTray, int[] standardOutputTrayWhenFull, int[] halftone, int[] feedMode, int[] pjPaperKind, int[] autoCut, int[] cutAtEnd) {
        // Writes only index 0 of each out array, so every array a branch touches must be non-null
        // with length at least one; arrays a branch skips keep the caller's values.
        // EXTRA_OPTIONS_ON 0 reads saved codes with per-kind defaults, and 1 copies all thirteen
        // codes from the job. Any other value, or a null job, writes nothing.
        logMessage("Utility", Log.DEBUG, "getAdvancedOptions()");

        if ((printJob != null) && (printJob.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 0)) {
            // Preferences are stored per model name, so printers of the same model share saved
            // options. The connector must be non-null here.
            SharedPreferences pref = context.getSharedPreferences(connector.getDevice().modelName, Context.MODE_PRIVATE);

            // The first matching printer kind wins. PCL and PostScript printers share eight keys
            // and defaults. isPs excludes every supported PJ, RJ and QL connector, so those always
            // reach their own branches below.
            if (isPcl(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
            } else if (isPs(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
            } else if (isJpeg(connector)) {
                // Photo sizes (index card, L and 2L, but not hagaki) default to media type 0,
                // which getMediaType maps to Photographic, and to quality 0. Other sizes default
                // to 2 (Plain) and quality 1. The job's media size must be non-null, since
                // isPhotoSize reads its id.
                if (isPhotoSize(context, printJob.getInfo().getAttributes().getMediaSize())) {
                    mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 0);
                    quality[0] = pref.getInt("QUALITY", 0);
                    documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                    extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                    extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                    extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                    paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                    standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                } else {
                    mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                    quality[0] = pref.getInt("QUALITY", 1);
                    documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                    extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                    extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                    extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                    paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                    standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                }
            } else if (isPjWifi(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
                feedMode[0] = pref.getInt("EXTRA_FEED_MODE", 2);
                pjPaperKind[0] = pref.getInt("PJ_PAPER_KIND", 1);
            } else if (isPjBluetooth(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
                feedMode[0] = pref.getInt("EXTRA_FEED_MODE", 2);
                pjPaperKind[0] = pref.getInt("PJ_PAPER_KIND", 1);
            } else if (isPjUsb(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                paperEjectionTray[0] = pref.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTrayWhenFull[0] = pref.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
                feedMode[0] = pref.getInt("EXTRA_FEED_MODE", 2);
                pjPaperKind[0] = pref.getInt("PJ_PAPER_KIND", 1);
            } else if (isRjWifi(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
            } else if (isRjBluetooth(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
            } else if (isRjUsb(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
            } else if (isQlWifi(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = pref.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = pref.getInt("EXTRA_CUT_AT_END", 1);
            } else if (isQlBluetooth(connector)) {
                mediaType[0] = pref.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = pref.getInt("QUALITY", 1);
                documentLayout[0] = pref.getInt("EXTRA_LAYOUT", 0);
                extraDuplex[0] = pref.getInt("EXTRA_DUPLEX", 0);
                extraBorderless[0] = pref.getInt("EXTRA_BORDERLESS", 1);
                extraPaperFeedingTray[0] = pref.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftone[0] = pref.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = pref.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = pref.getInt("EXTRA_CUT_AT_END", 1);
            }
        } else if ((printJob != null) && (printJob.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 1)) {
            mediaType[0] = printJob.getAdvancedIntOption("EXTRA_MEDIA_TYPE");
            quality[0] = printJob.getAdvancedIntOption("QUALITY");
            documentLayout[0] = printJob.getAdvancedIntOption("EXTRA_LAYOUT");
            extraDuplex[0] = printJob.getAdvancedIntOption("EXTRA_DUPLEX");
            extraBorderless[0] = printJob.getAdvancedIntOption("EXTRA_BORDERLESS");
            extraPaperFeedingTray[0] = printJob.getAdvancedIntOption("EXTRA_PAPER_FEEDING_TRAY");
            paperEjectionTray[0] = printJob.getAdvancedIntOption("EXTRA_PAPER_EJECTION_TRAY");
            standardOutputTrayWhenFull[0] = printJob.getAdvancedIntOption("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL");
            halftone[0] = printJob.getAdvancedIntOption("EXTRA_HALFTONE");
            feedMode[0] = printJob.getAdvancedIntOption("EXTRA_FEED_MODE");
            pjPaperKind[0] = printJob.getAdvancedIntOption("PJ_PAPER_KIND");
            autoCut[0] = printJob.getAdvancedIntOption("EXTRA_AUTO_CUT");
            cutAtEnd[0] = printJob.getAdvancedIntOption("EXTRA_CUT_AT_END");
        }
    }

    /*********************
     * getDuplex
     * Get duplex value.
     *
     * @param con
     * @param printJobSetting
     * @param connector
     * @param extra_duplex
     * @param previousMediaSizeId
     * @param mediaSize
     * @param margin
     * @param mediaType
     * @return
     *********************/
    public static Duplex getDuplex(Context con, PrintJobSetting printJobSetting, IConnector connector, int extra_duplex, String previousMediaSizeId, PrintAttributes.MediaSize mediaSize, PrintMargin margin, PrintMediaType mediaType) {
        // Starts from the platform duplex mode, or from the stored extra_duplex code when that
        // mode is 0. On Android M and later it then forces Simplex for sizes and media that the
        // printer's family does not duplex. A code outside the handled values leaves the result
        // null.
        logMessage("Utility", Log.DEBUG, "getDuplex()");

        // The L and 2L photo sizes are rebuilt here only for the portrait comparisons below. The
        // constructor needs the resource label, but the label plays no part in matching.
        PrintAttributes.MediaSize photoLSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_L", con.getResources().getString(R.string.print_attributes_media_size_photo_L), 3500, 5000);
        PrintAttributes.MediaSize photo2LSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_2L", con.getResources().getString(R.string.print_attributes_media_size_photo_2L), 5000, 7000);

        Duplex duplex = null;
        int duplexMode = printJobSetting.getDuplexMode();

        // 0 matches none of the PrintAttributes duplex constants, which are 1 for none, 2 for long
        // edge and 4 for short edge. The stored code therefore decides: 0 gives Simplex, 1 long
        // edge and 2 short edge.
        if (duplexMode == 0) {
            // A previousMediaSizeId equal to the job's size counts as duplex-capable, even when the
            // size is not in the isDuplexCapable list.
            if (((previousMediaSizeId != null) && previousMediaSizeId.equals(mediaSize.getId())) || isDuplexCapable(connector, mediaSize)) {
                if (extra_duplex == 0) {
                    duplex = Duplex.Simplex;
                } else if (extra_duplex == 1) {
                    duplex = Duplex.FlipOnLongEdge;
                } else if (extra_duplex == 2) {
                    duplex = Duplex.FlipOnShortEdge;
                }
            } else {
                duplex = Duplex.Simplex;
            }
        } else if (isDuplexCapable(connector, mediaSize)) {
            // A Borderless margin wins over any requested duplex: an A4 job that asks for long
            // edge with a Borderless margin still prints Simplex.
            if ((duplexMode == PrintAttributes.DUPLEX_MODE_NONE) || (margin == PrintMargin.Borderless)) {
                duplex = Duplex.Simplex;
            } else if (duplexMode == PrintAttributes.DUPLEX_MODE_LONG_EDGE) {
                duplex = Duplex.FlipOnLongEdge;
            } else if (duplexMode == PrintAttributes.DUPLEX_MODE_SHORT_EDGE) {
                duplex = Duplex.FlipOnShortEdge;
            }
        } else {
            // A size or printer that isDuplexCapable rejects prints Simplex, whatever mode was
            // requested.
            duplex = Duplex.Simplex;
        }

        // The overrides below need printer.capabilities and its duplices list to be non-null
        // whenever the printer object is present.
        if (((connector != null) && (connector.getDevice().printer != null)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (PrinterModelType.PRINT_INKJET.equals(connector.getDevice().printer.modelType)) {
                if ((connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)) || (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))) {
                    // Both sides go through asPortrait, so a landscape request matches too: a
                    // ledger job in landscape compares equal to the portrait ledger constant and
                    // is forced to Simplex. A4, Letter, B5 and A5 are not in this inkjet list and
                    // keep the earlier result.
                    if (a3Size.asPortrait().equals(mediaSize.asPortrait()) || b4Size.asPortrait().equals(mediaSize.asPortrait()) || index4x6Size.asPortrait().equals(mediaSize.asPortrait()) ||
                            legalSize.asPortrait().equals(mediaSize.asPortrait()) || ledgerSize.asPortrait().equals(mediaSize.asPortrait()) || b6Size.asPortrait().equals(mediaSize.asPortrait()) ||
                            photoLSize.asPortrait().equals(mediaSize.asPortrait()) || photo2LSize.asPortrait().equals(mediaSize.asPortrait()) || a6Size.asPortrait().equals(mediaSize.asPortrait()) ||
                            hagakiSize.asPortrait().equals(mediaSize.asPortrait())) {
                        duplex = Duplex.Simplex;
                    }

                    // On inkjets, photographic and inkjet-paper media also force Simplex, whatever
                    // the size.
                    if ((mediaType == PrintMediaType.Photographic) || (mediaType == PrintMediaType.InkjetPaper)) {
                        duplex = Duplex.Simplex;
                    }
                }
            } else if (PrinterModelType.PRINT_LASER.equals(connector.getDevice().printer.modelType) || PrinterModelType.PRINT_LED.equals(connector.getDevice().printer.modelType)) {
                if ((connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)) || (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))) {
                    // The laser and LED list adds B5 and A5 but leaves out legal, so these
                    // printers keep duplex for A4, Letter and legal.
                    if (a3Size.asPortrait().equals(mediaSize.asPortrait()) || b4Size.asPortrait().equals(mediaSize.asPortrait()) || b5Size.asPortrait().equals(mediaSize.asPortrait()) ||
                            index4x6Size.asPortrait().equals(mediaSize.asPortrait()) || hagakiSize.asPortrait().equals(mediaSize.asPortrait()) || ledgerSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            a5Size.asPortrait().equals(mediaSize.asPortrait()) || b6Size.asPortrait().equals(mediaSize.asPortrait()) || photoLSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            photo2LSize.asPortrait().equals(mediaSize.asPortrait()) || a6Size.asPortrait().equals(mediaSize.asPortrait())) {
                        duplex = Duplex.Simplex;
                    }
                }
            }
        }

        return duplex;
    }

    /******************
     * isBorderlessCapable
     * Return whether media size isBorderlessCapable.
     *
     * @param con
     * @param mediaSize
     * @return
     *******************/
    private static boolean isBorderlessCapable(Context con, PrintAttributes.MediaSize mediaSize) {
        // True for seven sizes matched by id: A4, Letter, B5, index card, hagaki, L and 2L.
        // getMargin uses it to decide whether the stored borderless code applies.
        logMessage("Utility", Log.DEBUG, "isBorderlessCapable()");

        boolean canPrintBorderless;

        if (isPhoto2L(con, mediaSize) || isA4(mediaSize) ||
                isPhotoL(con, mediaSize) || isIndex46(mediaSize) || isLetter(mediaSize) || isHagaki(mediaSize) || isB5(mediaSize)) {
            canPrintBorderless = true;
        } else {
            canPrintBorderless = false;
        }

        return canPrintBorderless;
    }

    /*******************
     * getMargin
     * Get margin value.
     *
     * @param con
     * @param extra_borderless
     * @param previousMediaSizeId
     * @param mediaSize
     * @return
     *******************/
    public static PrintMargin getMargin(Context con, int extra_borderless, String previousMediaSizeId, PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "getMargin()");

        PrintMargin margin = null;

        // Because the extra_borderless code is inverted, 1 selects Normal and 0 selects
        // Borderless. Any other value returns null. A previousMediaSizeId equal to the job's size
        // counts as borderless-capable.
        if (((previousMediaSizeId != null) && previousMediaSizeId.equals(mediaSize.getId())) || isBorderlessCapable(con, mediaSize)) {
            if (extra_borderless == 1) {
                margin = PrintMargin.Normal;
            } else if (extra_borderless == 0) {
                margin = PrintMargin.Borderless;
            }
        } else if (isPhotoSize(con, mediaSize)) {
            margin = PrintMargin.Borderless;
        } else {
            // Sizes outside the borderless list get Normal whatever code is stored; an A3 job with
            // code 0 still prints with margins.
            margin = PrintMargin.Normal;
        }

        return margin;
    }

    /********
     * getPagesPerSheet
     * Get number of pages per sheet.
     *
     * @param docNup
     * @return
     ********/
    public static int getPagesPerSheet(int docNup) {
        // Maps layout code 0, 1 or 2 to 1, 2 or 4 pages per sheet; any other code gives 0.
        logMessage("Utility", Log.DEBUG, "getN()");

        int pagesPerSheet = 0;

        if (docNup == 0) {
            pagesPerSheet = 1;
        } else if (docNup == 1) {
            pagesPerSheet = 2;
        } else if (docNup == 2) {
            pagesPerSheet = 4;
        }

        return pagesPerSheet;
    }

    /********
     * getMediaType
     * Get PrintMediaType.
     *
     * @param extraMediaType
     * @return
     ********/
    public static PrintMediaType getMediaType(int extraMediaType) {
        // Codes 0, 1 and 2 map to Photographic, InkjetPaper and Plain. Any other code returns
        // null, which getDuplex treats as neither photo medium.
        logMessage("Utility", Log.DEBUG, "getMediaType()");

        PrintMediaType mediaType = null;

        if (extraMediaType == 0) {
            mediaType = PrintMediaType.Photographic;
        } else if (extraMediaType == 1) {
            mediaType = PrintMediaType.InkjetPaper;
        } else if (extraMediaType == 2) {
            mediaType = PrintMediaType.Plain;
        }

        return mediaType;
    }

    /*********
     * isHighQualityAsDefault
     * Return whether mediaSize isHighQualityAsDefault.
     *
     * @param mediaSize
     * @return
     *********/
    private static boolean isHighQualityAsDefault(MediaSize mediaSize) {
        // Works on the SDK MediaSize, not the platform one. Index card, L, 2L and hagaki count as
        // photo-like and get the higher default in getResolution.
        logMessage("Utility", Log.DEBUG, "isHighQualityAsDefault()");

        boolean isHighQualityAsDefault;

        if (MediaSize.Index4x6.equals(mediaSize) || MediaSize.PhotoL.equals(mediaSize) || MediaSize.Photo2L.equals(mediaSize)
                || MediaSize.Hagaki.equals(mediaSize)) {
            isHighQualityAsDefault = true;
        } else {
            isHighQualityAsDefault = false;
        }

        return isHighQualityAsDefault;
    }

    /********
     * getResolution
     * Get Resolution.
     *
     * @param resolutionSetting
     * @param connector
     * @param mediaSize
     * @return
     ********/
    public static Resolution getResolution(int resolutionSetting, IConnector connector, MediaSize mediaSize) {
        // Takes one of two paths. When the printer reports output resolutions, only JPEG printers
        // get a value and every other kind returns null. Otherwise the printer family decides and
        // resolutionSetting indexes its list, with an out-of-range setting giving null.
        logMessage("Utility", Log.DEBUG, "getResolution()");

        Resolution resolution = null;

        if (((connector != null) && (connector.getDevice().printer != null)) &&
                ((connector.getDevice().printer.capabilities.outputResolutions != null) && (connector.getDevice().printer.capabilities.outputResolutions.size() != 0))) {
            if (isJpeg(connector)) {
                // 600 x 600 when requested or for photo-like sizes (L-size, 2L-size, index card, hagaki), else 300 x 300

                if (resolutionSetting == 2) {
                    // Example: setting 1 on A4 gives 300 x 300 here, while setting 1 on hagaki
                    // gives 600 x 600.
                    resolution = new Resolution(600, 600);
                } else if (isHighQualityAsDefault(mediaSize)) {
                    resolution = new Resolution(600, 600);
                } else {
                    resolution = new Resolution(300, 300);
                }
            }
        } else {
            // Also reached with a null connector; every family check then fails and the method
            // returns null.
            if (isPcl(connector)) {
                // Number of resolution choices: 2
                //   required: 300 x 300, 600 x 600

                if (resolutionSetting == 0) {
                    resolution = new Resolution(300, 300);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(600, 600);
                }
            } else if (isPs(connector)) {
                // Number of resolution choices: 3
                //   required: 150 x 150, 300 x 300, 600 x 600

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(300, 300);
                } else if (resolutionSetting == 2) {
                    resolution = new Resolution(600, 600);
                }
            } else if (isJpeg(connector)) {
                // Number of resolution choices: 3
                //   required: 150 x 150, 300 x 300, 600 x 600
                // Photo-like sizes (L-size, 2L-size, index card, hagaki) get one step higher.

                if (resolutionSetting == 0) {
                    // Example: setting 0 gives 150 x 150 for A4 but 300 x 300 for an L-size photo.
                    if (isHighQualityAsDefault(mediaSize)) {
                        resolution = new Resolution(300, 300);
                    } else {
                        resolution = new Resolution(150, 150);
                    }
                } else if (resolutionSetting == 1) {
                    if (isHighQualityAsDefault(mediaSize)) {
                        resolution = new Resolution(600, 600);
                    } else {
                        resolution = new Resolution(300, 300);
                    }
                } else if (resolutionSetting == 2) {
                    resolution = new Resolution(600, 600);
                }
            } else if (isPjWifi(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 300 x 300

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(300, 300);
                }
            } else if (isPjBluetooth(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 300 x 300

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(300, 300);
                }
            } else if (isPjUsb(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 300 x 300

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(300, 300);
                }
            } else if (isRjWifi(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 203 x 203

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    // On RJ printers setting 1 means 203 x 203 rather than 300 x 300, matching the
                    // default that addResolutions marks for them.
                    resolution = new Resolution(203, 203);
                }
            } else if (isRjBluetooth(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 203 x 203

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(203, 203);
                }
            } else if (isRjUsb(connector)) {
                // Number of resolution choices: 2
                //   required: 150 x 150, 203 x 203

                if (resolutionSetting == 0) {
                    resolution = new Resolution(150, 150);
                } else if (resolutionSetting == 1) {
                    resolution = new Resolution(203, 203);
                }
            } else if (isQlWifi(connector)) {
                // Number of resolution choices: 1
                //   required: 300 x 300

                resolution = new Resolution(300, 300);
            } else if (isQlBluetooth(connector)) {
                // Number of resolution choices: 1
                //   required: 300 x 300

                resolution = new Resolution(300, 300);
            }
        }

        return resolution;
    }

    /********
     * getColor
     * Get color mode.
     *
     * @param printJobSetting
     * @return
     ********/
    public static ColorProcessing getColor(PrintJobSetting printJobSetting) {
        logMessage("Utility", Log.DEBUG, "getColor()");

        ColorProcessing colorProcessing;

        // A null setting, or any color mode other than monochrome, gives full color.
        if ((printJobSetting != null) && (printJobSetting.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME)) {
            colorProcessing = ColorProcessing.BlackAndWhite;
        } else {
            colorProcessing = ColorProcessing.FullColor;
        }

        return colorProcessing;
    }

    /*******
     * getMediaSize
     * Get MediaSize.
     *
     * @param con
     * @param printJobSetting
     * @return
     *******/
    public static MediaSize getMediaSize(Context con, PrintJobSetting printJobSetting) {
        // Translates the job's media size into the SDK enum by id alone. The rebuilt custom sizes
        // only supply ids, so their labels and mil dimensions, such as 3500 x 5000 for L, play no
        // part. Any id not listed, including other custom sizes, yields Undefined. printJobSetting
        // and its media size must be non-null.
        logMessage("Utility", Log.DEBUG, "getMediaSize()");

        PrintAttributes.MediaSize photoLSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_L", con.getResources().getString(R.string.print_attributes_media_size_photo_L), 3500, 5000);
        PrintAttributes.MediaSize photo2LSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_2L", con.getResources().getString(R.string.print_attributes_media_size_photo_2L), 5000, 7000);
        PrintAttributes.MediaSize receipt2InBy1MSize = new PrintAttributes.MediaSize("MEDIA_SIZE_2IN_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_2in_by_1m), 1850, 39370);
        PrintAttributes.MediaSize receipt2InA4Size = new PrintAttributes.MediaSize("MEDIA_SIZE_2IN_A4", con.getResources().getString(R.string.print_attributes_media_size_2in_A4), 1850, 2617);
        PrintAttributes.MediaSize receipt58Mmby1MSize = new PrintAttributes.MediaSize("MEDIA_SIZE_58MM_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_58mm_by_1m), 2125, 39370);
        PrintAttributes.MediaSize receipt58MmA4Size = new PrintAttributes.MediaSize("MEDIA_SIZE_58MM_A4", con.getResources().getString(R.string.print_attributes_media_size_58mm_A4), 2125, 3006);
        PrintAttributes.MediaSize receipt17MmBy54Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_17MM_BY_54MM", con.getResources().getString(R.string.print_attributes_media_size_17mm_by_54mm), 669, 6457);
        PrintAttributes.MediaSize receipt29MmBy90mm = new PrintAttributes.MediaSize("MEDIA_SIZE_29MM_BY_90MM", con.getResources().getString(R.string.print_attributes_media_size_29mm_by_90mm), 1141, 3543);
        PrintAttributes.MediaSize receipt29MmBy1m = new PrintAttributes.MediaSize("MEDIA_SIZE_29MM_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_29mm_by_1m), 1141, 39370);
        PrintAttributes.MediaSize receipt38MmBy90Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_38MM_BY_90MM", con.getResources().getString(R.string.print_attributes_media_size_38mm_by_90mm), 1496, 3543);
        PrintAttributes.MediaSize receipt60MmBy86Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_60MM_BY_86MM", con.getResources().getString(R.string.print_attributes_media_size_60mm_by_86mm), 2362, 3386);
        PrintAttributes.MediaSize receipt62MmBy1M = new PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_62mm_by_1m), 2441, 39370);
        PrintAttributes.MediaSize receipt62MmBy29Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_29MM", con.getResources().getString(R.string.print_attributes_media_size_62mm_by_29mm), 2441, 1141);
        PrintAttributes.MediaSize receipt62MmBy100Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_100MM", con.getResources().getString(R.string.print_attributes_media_size_62mm_by_100mm), 2441, 3937);
        PrintAttributes.MediaSize receipt103MmBy164Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_103MM_BY_164MM", con.getResources().getString(R.string.print_attributes_media_size_103mm_by_164mm), 4055, 6457);
        PrintAttributes.MediaSize receipt101MmBy152Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_101MM_BY_152MM", con.getResources().getString(R.string.print_attributes_media_size_101mm_by_152mm), 3976, 5984);
        PrintAttributes.MediaSize receipt103MmBy1M = new PrintAttributes.MediaSize("MEDIA_SIZE_103MM_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_103mm_by_1m), 4055, 39370);
        PrintAttributes.MediaSize receipt102MmByA4 = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_A4", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_A4), 4000, 5656);
        PrintAttributes.MediaSize receipt102MmBy152Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_152MM", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_152mm), 4000, 6000);
        PrintAttributes.MediaSize receipt102MmBy102Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_102MM", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_102mm), 4000, 4000);
        PrintAttributes.MediaSize receipt102MmBy76Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_76MM", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_76mm), 4000, 3000);
        PrintAttributes.MediaSize receipt102MmBy50Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_50MM", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_50mm), 4000, 1960);
        PrintAttributes.MediaSize receipt102MmBy26Mm = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_26MM", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_26mm), 4000, 1007);
        PrintAttributes.MediaSize receipt102MmBy1M = new PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_1M", con.getResources().getString(R.string.print_attributes_media_size_102mm_by_1m), 4000, 39370);

        MediaSize mediaSize = null;

        String printerJobSettingString = printJobSetting.getMediaSize().getId();

        if (PrintAttributes.MediaSize.NA_INDEX_4X6.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Index4x6;
        } else if (PrintAttributes.MediaSize.NA_LETTER.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Letter;
        } else if (PrintAttributes.MediaSize.ISO_A4.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.A4;
        } else if (PrintAttributes.MediaSize.NA_LEGAL.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Legal;
        } else if (PrintAttributes.MediaSize.ISO_A3.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.A3;
        } else if (PrintAttributes.MediaSize.NA_LEDGER.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Ledger;
        } else if (PrintAttributes.MediaSize.JIS_B4.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.JISB4;
        } else if (PrintAttributes.MediaSize.JPN_HAGAKI.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Hagaki;
        } else if (PrintAttributes.MediaSize.JIS_B5.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.JISB5;
        } else if (PrintAttributes.MediaSize.ISO_A5.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.A5;
        } else if (PrintAttributes.MediaSize.ISO_A6.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.A6;
        } else if (photoLSize.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.PhotoL;
        } else if (photo2LSize.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Photo2L;
        } else if (receipt2InBy1MSize.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt2InBy1M;
        } else if (receipt2InA4Size.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt2InA4;
        } else if (receipt58Mmby1MSize.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt58MmBy1m;
        } else if (receipt58MmA4Size.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt58MmA4;
        } else if (receipt17MmBy54Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt17MmBy54Mm;
        } else if (receipt29MmBy90mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt29MmBy90mm;
        } else if (receipt29MmBy1m.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt29MmBy1m;
        } else if (receipt38MmBy90Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt38MmBy90Mm;
        } else if (receipt60MmBy86Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt60MmBy86Mm;
        } else if (receipt62MmBy1M.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt62MmBy1m;
        } else if (receipt62MmBy29Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt62MmBy29mm;
        } else if (receipt62MmBy100Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt62MmBy100Mm;
        } else if (receipt103MmBy164Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt103MmBy164Mm;
        } else if (receipt101MmBy152Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt101MmBy152Mm;
        } else if (receipt103MmBy1M.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt103MmBy1m;
        } else if (receipt102MmByA4.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmByA4;
        } else if (receipt102MmBy152Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy152Mm;
        } else if (receipt102MmBy102Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy102Mm;
        } else if (receipt102MmBy76Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy76Mm;
        } else if (receipt102MmBy50Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy50Mm;
        } else if (receipt102MmBy26Mm.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy26Mm;
        } else if (receipt102MmBy1M.getId().equals(printerJobSettingString)) {
            mediaSize = MediaSize.Receipt102MmBy1M;
        } else {
            mediaSize = MediaSize.Undefined;
        }

        return mediaSize;
    }

    public static int getLabelInfoOrdinal(MediaSize mediaSize, boolean isQL1100) {
        int labelInfoIndex;

        // The result is the ordinal in the selected LabelInfo table, so the QL1100 and QL700
        // ordinals are not interchangeable. mediaSize must be non-null, or the switch throws.
        switch (mediaSize) {
            case Receipt17MmBy54Mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W17H54.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W17H54.ordinal();
                }

                break;
            case Receipt29MmBy90mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W29H90.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W29H90.ordinal();
                }

                break;
            case Receipt29MmBy1m:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W29.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W29.ordinal();
                }

                break;
            case Receipt38MmBy90Mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W38H90.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W38H90.ordinal();
                }

                break;
            case Receipt60MmBy86Mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W60H86.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W60H86.ordinal();
                }

                break;
            case Receipt62MmBy29mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W62H29.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W62H29.ordinal();
                }

                break;
            case Receipt62MmBy100Mm:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W62H100.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W62H100.ordinal();
                }

                break;
            case Receipt62MmBy1m:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W62.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W62.ordinal();
                }

                break;
            // These three cases ignore isQL1100 and always return a QL1100 ordinal.
            case Receipt103MmBy1m:
                labelInfoIndex = LabelInfo.QL1100.W103.ordinal();
                break;
            case Receipt103MmBy164Mm:
                labelInfoIndex = LabelInfo.QL1100.W103H164.ordinal();
                break;
            case Receipt101MmBy152Mm:
                labelInfoIndex = LabelInfo.QL1100.W102H152.ordinal();
                break;
            // Any other size, including Undefined and sheet sizes, falls back to W103 for QL1100
            // and to W62 for QL700. An A4 size with isQL1100 false therefore gives QL700.W62's
            // ordinal.
            default:
                if (isQL1100) {
                    labelInfoIndex = LabelInfo.QL1100.W103.ordinal();
                } else {
                    labelInfoIndex = LabelInfo.QL700.W62.ordinal();
                }

                break;
        }

        return labelInfoIndex;
    }

    /********
     * isPhotoSize
     * Return whether mediaSize isPhotoSize.
     *
     * @param con
     * @param mediaSize
     * @return
     ********/
    private static boolean isPhotoSize(Context con, PrintAttributes.MediaSize mediaSize) {
        // Covers index card, L and 2L only. Hagaki counts as photo in isPhotoMediaId and
        // isHighQualityAsDefault but not here, so getAdvancedOptions gives hagaki the plain-paper
        // defaults.
        logMessage("Utility", Log.DEBUG, "isPhotoSize()");

        boolean isPhotoSize;

        if (isIndex46(mediaSize) || isPhotoL(con, mediaSize) || isPhoto2L(con, mediaSize)) {
            isPhotoSize = true;
        } else {
            isPhotoSize = false;
        }

        return isPhotoSize;
    }

    /*******
     * getPaperFeedingTray
     * Get PaperFeedingTray.
     *
     * @param extra_paper_feeding_tray
     * @return
     *******/
    public static PaperFeedingTray getPaperFeedingTray(int extra_paper_feeding_tray) {
        // Codes 0 to 6 select AutoTray, MPTray and Tray1 to Tray5; any other code returns null.
        logMessage("Utility", Log.DEBUG, "getPaperFeedingTray()");

        PaperFeedingTray paper_feeding_tray = null;

        if (extra_paper_feeding_tray == 0) {
            paper_feeding_tray = PaperFeedingTray.AutoTray;
        } else if (extra_paper_feeding_tray == 1) {
            paper_feeding_tray = PaperFeedingTray.MPTray;
        } else if (extra_paper_feeding_tray == 2) {
            paper_feeding_tray = PaperFeedingTray.Tray1;
        } else if (extra_paper_feeding_tray == 3) {
            paper_feeding_tray = PaperFeedingTray.Tray2;
        } else if (extra_paper_feeding_tray == 4) {
            paper_feeding_tray = PaperFeedingTray.Tray3;
        } else if (extra_paper_feeding_tray == 5) {
            paper_feeding_tray = PaperFeedingTray.Tray4;
        } else if (extra_paper_feeding_tray == 6) {
            paper_feeding_tray = PaperFeedingTray.Tray5;
        }

        return paper_feeding_tray;
    }

    /*******
     * getPaperEjectionTray
     * Get PaperEjectionTray.
     *
     * @param paper_ejection_tray
     * @return
     *******/
    public static PaperEjectionTray getPaperEjectionTray(int paper_ejection_tray) {
        // Codes 1 to 9 map to the output trays in order, and 0 or any other value gives Unknown.
        // The saved default in getAdvancedOptions is 1, which gives Auto_Output.
        logMessage("Utility", Log.DEBUG, "getPaperEjectionTray()");

        final PaperEjectionTray paperEjectionTray;

        if (paper_ejection_tray == 1) {
            paperEjectionTray = PaperEjectionTray.Auto_Output;
        } else if (paper_ejection_tray == 2) {
            paperEjectionTray = PaperEjectionTray.Tray1_Output;
        } else if (paper_ejection_tray == 3) {
            paperEjectionTray = PaperEjectionTray.Mailbox1_Output;
        } else if (paper_ejection_tray == 4) {
            paperEjectionTray = PaperEjectionTray.Mailbox2_Output;
        } else if (paper_ejection_tray == 5) {
            paperEjectionTray = PaperEjectionTray.Mailbox3_Output;
        } else if (paper_ejection_tray == 6) {
            paperEjectionTray = PaperEjectionTray.Mailbox4_Output;
        } else if (paper_ejection_tray == 7) {
            paperEjectionTray = PaperEjectionTray.Mailbox5_Output;
        } else if (paper_ejection_tray == 8) {
            paperEjectionTray = PaperEjectionTray.Mx_Stacker;
        } else if (paper_ejection_tray == 9) {
            paperEjectionTray = PaperEjectionTray.Mx_Sorter;
        } else {
            paperEjectionTray = PaperEjectionTray.Unknown;
        }

        return paperEjectionTray;
    }

    /*******
     * getStandardOutputTrayWhenFull
     * Get StandardOutputTrayWhenFull.
     *
     * @param extra_standard_output_tray_when_full
     * @return
     *******/
    public static boolean isStandardOutputTrayWhenFull(int extra_standard_output_tray_when_full) {
        // Only code 1 gives true. 0, which is the saved default, and any other value give false.
        logMessage("Utility", Log.DEBUG, "getStandardOutputTrayWhenFull()");

        boolean trayWhenFull = false;

        if (extra_standard_output_tray_when_full == 0) {
            trayWhenFull = false;
        } else if (extra_standard_output_tray_when_full == 1) {
            trayWhenFull = true;
        }

        return trayWhenFull;
    }

    /*******
     * getHalftone
     * Get halftone.
     *
     * @param halftone
     * @return
     *******/
    public static PrintHalftone getHalftone(int halftone) {
        // 1 gives Threshold, 2 PatternDither and 3 ErrorDiffusion. 3 is the saved default, and an
        // unknown code falls back to PatternDither.
        logMessage("Utility", Log.DEBUG, "getHalftone()");

        PrintHalftone printHalftone = PrintHalftone.PatternDither;

        if (halftone == 2) {
            printHalftone = PrintHalftone.PatternDither;
        } else if (halftone == 3) {
            printHalftone = PrintHalftone.ErrorDiffusion;
        } else if (halftone == 1) {
            printHalftone = PrintHalftone.Threshold;
        }

        return printHalftone;
    }

    /*******
     * getFeedMode
     * Get feed mode.
     *
     * @param feedMode
     * @return
     *******/
    public static PrintFeedMode getFeedMode(int feedMode) {
        // 1 to 4 select Free, FixedPage, EndOfPage and EndOfPageRetract. Unknown codes fall back
        // to FixedPage, the same as the saved default 2.
        logMessage("Utility", Log.DEBUG, "getFeedMode()");

        PrintFeedMode printFeedMode = PrintFeedMode.FixedPage;

        if (feedMode == 1) {
            printFeedMode = PrintFeedMode.Free;
        } else if (feedMode == 2) {
            printFeedMode = PrintFeedMode.FixedPage;
        } else if (feedMode == 3) {
            printFeedMode = PrintFeedMode.EndOfPage;
        } else if (feedMode == 4) {
            printFeedMode = PrintFeedMode.EndOfPageRetract;
        }

        return printFeedMode;
    }

    /*****
     * getPjPaperKind
     * Get PJ paper kind.
     *
     * @param PjPaperKind
     * @return
     *****/
    public static PrintPjPaperKind getPjPaperKind(int PjPaperKind) {
        // 1 gives CutSheet and 2 gives Roll; the saved default 1 and any unknown code give
        // CutSheet.
        logMessage("Utility", Log.DEBUG, "getPjPaperKind");

        PrintPjPaperKind printPjPaperKind = PrintPjPaperKind.CutSheet;

        if (PjPaperKind == 1) {
            printPjPaperKind = PrintPjPaperKind.CutSheet;
        } else if (PjPaperKind == 2) {
            printPjPaperKind = PrintPjPaperKind.Roll;
        }

        return printPjPaperKind;
    }

    /********
     * getPrintQuality
     * Get PrintQuality.
     *
     * @param resolution
     * @param isLabel
     * @return
     ********/
    public static PrinterInfo.PrintQuality getPrintQuality(int resolution, boolean isLabel) {
        // Label printers always get NORMAL. Otherwise 0 gives NORMAL, and 1 or any other value
        // gives HIGH_RESOLUTION.
        if (isLabel) {
            return PrinterInfo.PrintQuality.NORMAL;
        }

        PrinterInfo.PrintQuality printQuality = PrinterInfo.PrintQuality.HIGH_RESOLUTION;

        if (resolution == 1) {
            printQuality = PrinterInfo.PrintQuality.HIGH_RESOLUTION;
        } else if (resolution == 0) {
            printQuality = PrinterInfo.PrintQuality.NORMAL;
        }

        return printQuality;
    }

    /********
     * isAsia
     * Return whether user is in Asia.
     *
     * @param con
     * @return
     ********/
    public static boolean isAsia(Context con) {
        // Tests the country of the primary locale in the context's configuration. JP, CN, KR or TW
        // gives true, and a locale with no country gives false.
        logMessage("Utility", Log.DEBUG, "isAsia()");

        boolean isAsia;

        if (isJp(con) || isCn(con) || isKr(con) || isTw(con)) {
            isAsia = true;
        } else {
            isAsia = false;
        }

        return isAsia;
    }

    /********
     * isNa
     * Return whether user is in NA.
     *
     * @param con
     * @return
     ********/
    public static boolean isNa(Context con) {
        // Same locale-country test as isAsia, for US or CA.
        logMessage("Utility", Log.DEBUG, "isNa()");

        boolean isNa;

        if (isUs(con) || isCa(con)) {
            isNa = true;
        } else {
            isNa = false;
        }

        return isNa;
    }

    /********
     * isTw
     * Return whether user is in Taiwan.
     *
     * @param con
     * @return
     ********/
    private static boolean isTw(Context con) {
        // Each country check compares the two-letter country code of Configuration.locale exactly,
        // so the result follows the app's resource locale only.
        logMessage("Utility", Log.DEBUG, "isTw()");

        boolean isTW;

        if ("TW".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isTW = true;
        } else {
            isTW = false;
        }

        return isTW;
    }

    /********
     * isKr
     * Return whether user is in Korea.
     *
     * @param con
     * @return
     ********/
    private static boolean isKr(Context con) {
        logMessage("Utility", Log.DEBUG, "isKr()");

        boolean isKR;

        if ("KR".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isKR = true;
        } else {
            isKR = false;
        }

        return isKR;
    }

    /********
     * isCn
     * Return whether user is in China.
     *
     * @param con
     * @return
     ********/
    private static boolean isCn(Context con) {
        logMessage("Utility", Log.DEBUG, "isCn()");

        boolean isCN;

        if ("CN".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isCN = true;
        } else {
            isCN = false;
        }

        return isCN;
    }

    /********
     * isCa
     * Return whether user is in Canada.
     *
     * @param con
     * @return
     ********/
    private static boolean isCa(Context con) {
        logMessage("Utility", Log.DEBUG, "isCa()");

        boolean isCA;

        if ("CA".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isCA = true;
        } else {
            isCA = false;
        }

        return isCA;
    }

    /********
     * isUs
     * Return whether user is in US.
     *
     * @param con
     * @return
     ********/
    private static boolean isUs(Context con) {
        logMessage("Utility", Log.DEBUG, "isUs()");

        boolean isUS;

        if ("US".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isUS = true;
        } else {
            isUS = false;
        }

        return isUS;
    }

    /********
     * isJp
     * Return whether user is in Japan.
     *
     * @param con
     * @return
     ********/
    public static boolean isJp(Context con) {
        logMessage("Utility", Log.DEBUG, "isJp()");

        boolean isJP;

        if ("JP".equals(con.getResources().getConfiguration().locale.getCountry())) {
            isJP = true;
        } else {
            isJP = false;
        }

        return isJP;
    }

    /*********
     * isLegal
     * Return whether mediaSize isLegal.
     *
     * @param mediaSize
     * @return
     *********/
    private static boolean isLegal(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isLegal()");

        boolean isLegal;

        // Size checks like this one compare only ids, so a custom size with legal dimensions but
        // another id does not match. mediaSize must be non-null.
        if (PrintAttributes.MediaSize.NA_LEGAL.getId().equals(mediaSize.getId())) {
            isLegal = true;
        } else {
            isLegal = false;
        }

        return isLegal;
    }

    /********
     * isB5
     * Return whether mediaSize isB5.
     *
     * @param mediaSize
     * @return
     ********/
    private static boolean isB5(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isB5()");

        boolean isB5MediaSize;

        if (PrintAttributes.MediaSize.JIS_B5.getId().equals(mediaSize.getId())) {
            isB5MediaSize = true;
        } else {
            isB5MediaSize = false;
        }

        return isB5MediaSize;
    }

    /********
     * isA5
     * Return whether mediaSize isA5.
     *
     * @param mediaSize
     * @return
     ********/
    private static boolean isA5(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isA5()");

        boolean isA5MediaSize;

        if (PrintAttributes.MediaSize.ISO_A5.getId().equals(mediaSize.getId())) {
            isA5MediaSize = true;
        } else {
            isA5MediaSize = false;
        }

        return isA5MediaSize;
    }

    /********
     * isLetter
     * Return whether mediaSize isLetter.
     *
     * @param mediaSize
     * @return
     ********/
    private static boolean isLetter(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isLetter()");

        boolean isLetterSize;

        if (PrintAttributes.MediaSize.NA_LETTER.getId().equals(mediaSize.getId())) {
            isLetterSize = true;
        } else {
            isLetterSize = false;
        }

        return isLetterSize;
    }

    /********
     * isA4
     * Return whether mediaSize isA4.
     *
     * @param mediaSize
     * @return
     ********/
    private static boolean isA4(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isA4()");

        boolean isA4MediaSize;

        if (PrintAttributes.MediaSize.ISO_A4.getId().equals(mediaSize.getId())) {
            isA4MediaSize = true;
        } else {
            isA4MediaSize = false;
        }

        return isA4MediaSize;
    }

    /*********
     * isPhoto2L
     * Return whether mediaSize isPhoto2L.
     *
     * @param con
     * @param mediaSize
     * @return
     *********/
    private static boolean isPhoto2L(Context con, PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isPhoto2L()");

        // The size is rebuilt only for its id. The label lookup still needs a context with
        // resources, so a null context throws even though the label is never used.
        PrintAttributes.MediaSize photo2LSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_2L", con.getResources().getString(R.string.print_attributes_media_size_photo_2L), 5000, 7000);

        boolean isPhoto2LMediaSize;

        if (photo2LSize.getId().equals(mediaSize.getId())) {
            isPhoto2LMediaSize = true;
        } else {
            isPhoto2LMediaSize = false;
        }

        return isPhoto2LMediaSize;
    }

    /*********
     * isPhotoL
     * Return whether mediaSize isPhotoL.
     *
     * @param con
     * @param mediaSize
     * @return
     *********/
    private static boolean isPhotoL(Context con, PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isPhotoL()");

        // Same id-only check as isPhoto2L, for the L size.
        PrintAttributes.MediaSize photoLSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_L", con.getResources().getString(R.string.print_attributes_media_size_photo_L), 3500, 5000);

        boolean isPhotoLMediaSize;

        if (photoLSize.getId().equals(mediaSize.getId())) {
            isPhotoLMediaSize = true;
        } else {
            isPhotoLMediaSize = false;
        }

        return isPhotoLMediaSize;
    }

    /*********
     * isIndex46
     * Return whether mediaSize isIndex46.
     *
     * @param mediaSize
     * @return
     *********/
    private static boolean isIndex46(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isIndex46()");

        boolean isIndex46;

        if (PrintAttributes.MediaSize.NA_INDEX_4X6.getId().equals(mediaSize.getId())) {
            isIndex46 = true;
        } else {
            isIndex46 = false;
        }

        return isIndex46;
    }

    /********
     * isHagaki
     * Return whether mediaSize isHagaki.
     *
     * @param mediaSize
     * @return
     ********/
    private static boolean isHagaki(PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isHagaki()");

        boolean isHagakiMediaSize;

        if (PrintAttributes.MediaSize.JPN_HAGAKI.getId().equals(mediaSize.getId())) {
            isHagakiMediaSize = true;
        } else {
            isHagakiMediaSize = false;
        }

        return isHagakiMediaSize;
    }

    /*********************
     * isPj773NetDescriptor
     * Get whether connectorDescriptor is PJ773 network.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isPj773NetDescriptor(ConnectorDescriptor connectorDescriptor) {
        // Requires both the network PJ descriptor class and a matching model name. The try block
        // turns any exception, such as one from a null model name, into false, and every
        // descriptor and connector check below handles exceptions the same way.
        boolean isPjSeriesNetDescriptor;

        try {
            if ((connectorDescriptor instanceof PJSeriesNetConnectorDescriptor) && isPj773Model(connectorDescriptor)) {
                isPjSeriesNetDescriptor = true;
            } else {
                isPjSeriesNetDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPjSeriesNetDescriptor = false;
        }

        return isPjSeriesNetDescriptor;
    }

    /*********************
     * isRj2050NetDescriptor
     * Get whether connectorDescriptor is RJ2050 network.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isRj2050NetDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isRjSeriesNetDescriptor;

        try {
            // Network RJ descriptors use the four vendor-prefixed names from isRj2050Model.
            if ((connectorDescriptor instanceof RJSeriesNetConnectorDescriptor) && isRj2050Model(connectorDescriptor)) {
                isRjSeriesNetDescriptor = true;
            } else {
                isRjSeriesNetDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRjSeriesNetDescriptor = false;
        }

        return isRjSeriesNetDescriptor;
    }

    /****************************
     * isQlNetDescriptor
     * Get whether connectorDescriptor is QL network.
     *
     * @param connectorDescriptor
     * @return
     ****************************/
    public static boolean isQlNetDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isQlSeriesDescriptor;

        try {
            if ((connectorDescriptor instanceof QLSeriesNetConnectorDescriptor) && isQlNwbModel(connectorDescriptor)) {
                isQlSeriesDescriptor = true;
            } else {
                isQlSeriesDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isQlSeriesDescriptor = false;
        }

        return isQlSeriesDescriptor;
    }

    /*********************
     * isPjBluetoothDescriptor
     * Get whether connectorDescriptor is PJ series bluetooth.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isPjBluetoothDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isPjSeriesConnectorDescriptor;

        try {
            // Bluetooth descriptors match on bare names, unlike the network ones, so recognition
            // on each transport depends on how that descriptor reports its model name.
            if ((connectorDescriptor instanceof PJSeriesConnectorDescriptor) && isPjSeriesModel(connectorDescriptor)) {
                isPjSeriesConnectorDescriptor = true;
            } else {
                isPjSeriesConnectorDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPjSeriesConnectorDescriptor = false;
        }

        return isPjSeriesConnectorDescriptor;
    }

    /*********************
     * isRjBluetoothDescriptor
     * Get whether connectorDescriptor is RJ bluetooth.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isRjBluetoothDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isRjSeriesConnectorDescriptor;

        try {
            if ((connectorDescriptor instanceof RJSeriesConnectorDescriptor) && isRjSeriesModel(connectorDescriptor)) {
                isRjSeriesConnectorDescriptor = true;
            } else {
                isRjSeriesConnectorDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRjSeriesConnectorDescriptor = false;
        }

        return isRjSeriesConnectorDescriptor;
    }

    /*********************
     * isQlBluetoothDescriptor
     * Get whether connectorDescriptor is QL bluetooth.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isQlBluetoothDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isQlSeriesDescriptor;

        try {
            if ((connectorDescriptor instanceof QLSeriesConnectorDescriptor) && isQlWirelessModel(connectorDescriptor)) {
                isQlSeriesDescriptor = true;
            } else {
                isQlSeriesDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isQlSeriesDescriptor = false;
        }

        return isQlSeriesDescriptor;
    }

    /*********************
     * isPjUsbDescriptor
     * Get whether connectorDescriptor is PJ USB.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isPjUsbDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isPj722UsbDescriptor;

        try {
            // USB descriptors are recognized for one PJ model only, and isRjUsbDescriptor likewise
            // recognizes one RJ model.
            if ((connectorDescriptor instanceof PJSeriesUsbConnectorDescriptor) && isPj722Model(connectorDescriptor)) {
                isPj722UsbDescriptor = true;
            } else {
                isPj722UsbDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPj722UsbDescriptor = false;
        }

        return isPj722UsbDescriptor;
    }

    /*********************
     * isRjUsbDescriptor
     * Get whether connectorDescriptor is RJ USB.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static boolean isRjUsbDescriptor(ConnectorDescriptor connectorDescriptor) {
        boolean isRj4230bUsbDescriptor;

        try {
            if ((connectorDescriptor instanceof RJSeriesUsbConnectorDescriptor) && isRj4230bModel(connectorDescriptor)) {
                isRj4230bUsbDescriptor = true;
            } else {
                isRj4230bUsbDescriptor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRj4230bUsbDescriptor = false;
        }

        return isRj4230bUsbDescriptor;
    }

    /*********************
     * isPjWifi
     * Get whether connector is PJ wifi.
     *
     * @param connector
     * @return
     *********************/
    public static boolean isPjWifi(IConnector connector) {
        // Pairs the connector class with its model-name check. PJ over a network accepts one
        // vendor-prefixed name, and an exception from a missing device becomes false.
        logMessage("Utility", Log.DEBUG, "isPJWifi()");

        boolean isPjSeriesNetConnector;

        try {
            if ((connector instanceof PJSeriesNetConnector) && isPj773Connector(connector)) {
                isPjSeriesNetConnector = true;
            } else {
                isPjSeriesNetConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPjSeriesNetConnector = false;
        }

        return isPjSeriesNetConnector;
    }


    /** isRjWifi
     * Get whether connector is RJ wifi.
     *
     * @param connector
     * @return
     ********************/
    public static boolean isRjWifi(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isRJWifi()");

        boolean isRjSeriesNetConnector;

        try {
            // Network RJ connectors accept the four vendor-prefixed names from
            // isRj2050FamilyConnector.
            if ((connector instanceof RJSeriesNetConnector) && isRj2050FamilyConnector(connector)) {
                isRjSeriesNetConnector = true;
            } else {
                isRjSeriesNetConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRjSeriesNetConnector = false;
        }

        return isRjSeriesNetConnector;
    }

    /**
     * Check if connector is RJ-2030/2050/2140/2150.
     *
     * @param connector The connector to check.
     * @return true if the connector is RJ-2030, RJ-2050, RJ-2140 or RJ-2150, false otherwise.
     */
    public static boolean isRj2030To2150Connector(IConnector connector) {
        // Uses contains rather than startsWith, so a listed name matches with or without a vendor
        // prefix in front. Null input at any level gives false.
        boolean isRj2030To2150 = false;

        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)) {
            final String modelName = connector.getDevice().modelName;

            if (modelName.contains("RJ-2030") || modelName.contains("RJ-2050") ||
                    modelName.contains("RJ-2140") || modelName.contains("RJ-2150")) {
                isRj2030To2150 = true;
            }
        }

        return isRj2030To2150;
    }

    /**
     * Check if connector is RJ-4230B/4250WB.
     *
     * @param connector The connector to check.
     * @return true if the connector is RJ-4230B or RJ-4250WB, false otherwise.
     */
    public static boolean isRj4230To4250Connector(IConnector connector) {
        // Same contains test as isRj2030To2150Connector, for the two listed names; null input at
        // any level gives false.
        boolean isRj4230To4250 = false;

        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)) {
            final String modelName = connector.getDevice().modelName;

            if (modelName.contains("RJ-4230B") || modelName.contains("RJ-4250WB")) {
                isRj4230To4250 = true;
            }
        }

        return isRj4230To4250;
    }

    /*************************
     * isQlWifi
     * Get whether connector is QL wifi.
     *
     * @param connector
     * @return
     *************************/
    public static boolean isQlWifi(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isQLWifi()");

        boolean isQlSeriesNetConnector;

        try {
            if ((connector instanceof QLSeriesNetConnector) && isQlNwbConnector(connector)) {
                isQlSeriesNetConnector = true;
            } else {
                isQlSeriesNetConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isQlSeriesNetConnector = false;
        }

        return isQlSeriesNetConnector;
    }

    /*************************
     * isPjBluetooth
     * Returns whether connector is PJ bluetooth.
     *
     * @param connector
     * @return
     *************************/
    public static boolean isPjBluetooth(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isPJBluetooth()");

        boolean isPjLocalConnector;

        try {
            // PJ over Bluetooth uses the bare-name list in isPjFamilyConnector.
            if ((connector instanceof PJSeriesConnector) && isPjFamilyConnector(connector)) {
                isPjLocalConnector = true;
            } else {
                isPjLocalConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPjLocalConnector = false;
        }

        return isPjLocalConnector;
    }

    /**************************
     * isRjBluetooth
     * Returns whether connector is RJ bluetooth.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isRjBluetooth(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isRJBluetooth()");

        boolean isRjLocalConnector;

        try {
            if ((connector instanceof RJSeriesConnector) && isRjFamilyConnector(connector)) {
                isRjLocalConnector = true;
            } else {
                isRjLocalConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRjLocalConnector = false;
        }

        return isRjLocalConnector;
    }

    /**************************
     * isQlBluetooth
     * Returns whether connector is QL bluetooth.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isQlBluetooth(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isQLBluetooth()");

        boolean isQlLocalConnector;

        try {
            // QL over Bluetooth accepts three bare names, one more than the matching descriptor
            // check.
            if ((connector instanceof QLSeriesConnector) && isQlFamilyConnector(connector)) {
                isQlLocalConnector = true;
            } else {
                isQlLocalConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isQlLocalConnector = false;
        }

        return isQlLocalConnector;
    }

    /**************************
     * isPjUsb
     * Returns whether connector is PJ USB.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isPjUsb(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isPJUsb()");

        boolean isPj722UsbConnector;

        try {
            if ((connector instanceof PJSeriesUsbConnector) && isPj722Connector(connector)) {
                isPj722UsbConnector = true;
            } else {
                isPj722UsbConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPj722UsbConnector = false;
        }

        return isPj722UsbConnector;
    }

    /**************************
     * isRjUsb
     * Returns whether connector is RJ USB.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isRjUsb(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isRJUsb()");

        boolean isRj4230bUsbConnector;

        try {
            if ((connector instanceof RJSeriesUsbConnector) && isRj4230bConnector(connector)) {
                isRj4230bUsbConnector = true;
            } else {
                isRj4230bUsbConnector = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRj4230bUsbConnector = false;
        }

        return isRj4230bUsbConnector;
    }

    /**********************
     * isLaserNetworkV3Connector
     * Returns whether device is network v3.
     *
     * @param connector
     * @return
     **********************/
    public static boolean isLaserNetworkV3Connector(IConnector connector) {
        // True for a network connector whose device reports a version of 3 or more together with a
        // laser or LED model type.
        if (connector == null) {
            return false;
        }

        if (!(connector instanceof NetworkConnector)) {
            return false;
        }

        if (connector.getDevice().phoenix == null) {
            return false;
        }

        int version = connector.getDevice().phoenix.version;

        // Only modelType is null-checked here; getDevice().printer itself must be non-null once
        // phoenix is set.
        if (connector.getDevice().printer.modelType == null) {
            return false;
        }

        PrinterModelType connectorModelType = connector.getDevice().printer.modelType;

        return ((3 <= version) && (PrinterModelType.PRINT_LASER.equals(connectorModelType) || (PrinterModelType.PRINT_LED.equals(connectorModelType))));
    }

    /********
     * isSupportedConnector
     * Returns whether connector supported.
     *
     * @param connector
     * @return
     ********/
    public static boolean isSupportedConnector(IConnector connector) {
        // Each helper here checks both the connector class and the model name, so a PJ connector
        // with an unlisted model is unsupported. isPs relies on this result to keep supported
        // models out of its PostScript path.
        return ((connector != null) && (isPjBluetooth(connector) || isPjWifi(connector) || isPjUsb(connector) || isRjBluetooth(connector) || isRjWifi(connector) || isRjUsb(connector) || isQlAnyConnector(connector)));
    }

    /*********************
     * isPjAnyConnector
     * Returns whether connector bluetooth or wifi or usb.
     *
     * @param connector
     * @return
     *********************/
    public static boolean isPjAnyConnector(IConnector connector) {
        return ((connector != null) && (isPjBluetooth(connector) || isPjWifi(connector) || isPjUsb(connector)));
    }

    /*********************
     * isRjAnyConnector
     * Returns whether connector bluetooth or wifi or usb.
     *
     * @param connector
     * @return
     *********************/
    public static boolean isRjAnyConnector(IConnector connector) {
        return ((connector != null) && (isRjBluetooth(connector) || isRjWifi(connector) || isRjUsb(connector)));
    }

    /****************
     * isQlAnyConnector
     * Returns whether connector bluetooth or wifi.
     *
     * @param connector
     * @return
     ****************/
    public static boolean isQlAnyConnector(IConnector connector) {
        // QL has only Bluetooth and network checks here; no QL USB case exists.
        return ((connector != null) && (isQlBluetooth(connector) || isQlWifi(connector)));
    }

    /**************************
     * isB5Capable
     * Returns whether printer is B5 capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isB5Capable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isB5Capable()");

        boolean isB5;

        // A null connector gives false. Otherwise the device's printer, capabilities and
        // paperSizes must all be non-null, and the same holds for the other size checks below.
        if ((connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.JISB5)) {
            isB5 = true;
        } else {
            isB5 = false;
        }

        return isB5;
    }

    /**************************
     * isB4Capable
     * Returns whether printer is B4 capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isB4Capable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isB4Capable()");

        boolean isB4;

        if ((connector != null) && (connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.JISB4))) {
            isB4 = true;
        } else {
            isB4 = false;
        }

        return isB4;
    }

    /**************************
     * isLedgerCapable
     * Returns whether printer is Ledger capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isLedgerCapable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isLedgerCapable()");

        boolean isLedger;

        if ((connector != null) && (connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.Ledger))) {
            isLedger = true;
        } else {
            isLedger = false;
        }

        return isLedger;
    }

    /**************************
     * isA3Capable
     * Returns whether printer isA3Capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isA3Capable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isA3Capable()");

        boolean isA3;

        if ((connector != null) && (connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A3))) {
            isA3 = true;
        } else {
            isA3 = false;
        }

        return isA3;
    }

    /**************************
     * isA5Capable
     * Returns whether printer isA5Capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isA5Capable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isA5Capable()");

        boolean isA5;

        if ((connector != null) && (connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A5))) {
            isA5 = true;
        } else {
            isA5 = false;
        }

        return isA5;
    }

    /**************************
     * isA6Capable
     * Returns whether printer is A6 capable.
     *
     * @param connector
     * @return
     **************************/
    public static boolean isA6Capable(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isA6Capable()");

        boolean isA6;

        if ((connector != null) && (connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A6))) {
            isA6 = true;
        } else {
            isA6 = false;
        }

        return isA6;
    }

    /********
     * isColorLaser
     * Returns whether color laser printer.
     *
     * @param connector
     * @return
     ********/
    public static boolean isColorLaser(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isColorLaser()");

        boolean isColorLaser;

        // Laser includes LED model types. Both this method and isMonochromeLaser return false when
        // colorTypes is null, because isColor and isMonochrome each require that list.
        if (isLaser(connector) && isColor(connector)) {
            isColorLaser = true;
        } else {
            isColorLaser = false;
        }

        return isColorLaser;
    }

    /********
     * isMonochromeLaser
     * Returns whether monochrome laser printer.
     *
     * @param connector
     * @return
     ********/
    public static boolean isMonochromeLaser(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isMonochromeLaser()");

        boolean isMonochromeLaser;

        if (isLaser(connector) && isMonochrome(connector)) {
            isMonochromeLaser = true;
        } else {
            isMonochromeLaser = false;
        }

        return isMonochromeLaser;
    }

    /********
     * isInkJet
     * Returns whether inkjet printer.
     *
     * @param connector
     * @return
     ********/
    public static boolean isInkJet(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isInkJet()");

        boolean isInkJet;

        try {
            // A null connector or device throws inside the try block and becomes false.
            if (PrinterModelType.PRINT_INKJET.equals(connector.getDevice().printer.modelType)) {
                isInkJet = true;
            } else {
                isInkJet = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInkJet = false;
        }

        return isInkJet;
    }

    /*********
     * isLaser
     * Returns whether laser printer.
     *
     * @param connector
     * @return
     *********/
    private static boolean isLaser(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isLaser()");

        boolean isLaser;

        try {
            if ((connector != null) && ((PrinterModelType.PRINT_LASER.equals(connector.getDevice().printer.modelType) || (PrinterModelType.PRINT_LED.equals(connector.getDevice().printer.modelType))))) {
                isLaser = true;
            } else {
                isLaser = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLaser = false;
        }

        return isLaser;
    }

    /******************
     * getColorSupport
     * Get ColorSupport
     *
     * @param connector
     * @return
     *******************/
    public static BrotherDeviceMasterSpec.ColorSupport getColorSupport(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "getColorSupport()");

        // Defaults to Monochrome, which is also the result when colorTypes is null or lists
        // neither full color nor black and white.
        BrotherDeviceMasterSpec.ColorSupport colorSupport = BrotherDeviceMasterSpec.ColorSupport.Monochrome;

        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) && (connector.getDevice().printer.capabilities != null) &&
                (connector.getDevice().printer.capabilities.colorTypes != null)) {
            if (connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor) &&
                    connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.BlackAndWhite)) {
                colorSupport = BrotherDeviceMasterSpec.ColorSupport.ColorMono;
            } else if (connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor) &&
                    !connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.BlackAndWhite)) {
                colorSupport = BrotherDeviceMasterSpec.ColorSupport.ColorOnly;
            } else if (!connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor) &&
                    connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.BlackAndWhite)) {
                colorSupport = BrotherDeviceMasterSpec.ColorSupport.Monochrome;
            }
        }

        return colorSupport;
    }

    /*********
     * isMonochrome
     * Returns whether monochrome printer.
     *
     * @param connector
     * @return
     *********/
    private static boolean isMonochrome(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isMonochrome()");

        boolean isMonochrome;

        try {
            // A colorTypes list that is present but lacks full color counts as monochrome, so an
            // empty list does too.
            if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) && (connector.getDevice().printer.capabilities != null) &&
                    (connector.getDevice().printer.capabilities.colorTypes != null) &&
                    !connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor)) {
                isMonochrome = true;
            } else {
                isMonochrome = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMonochrome = false;
        }

        return isMonochrome;
    }

    /*********
     * isColor
     * Returns whether color printer.
     *
     * @param connector
     * @return
     *********/
    private static boolean isColor(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isColor()");

        boolean isColor;

        try {
            if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) && (connector.getDevice().printer.capabilities != null) &&
                    (connector.getDevice().printer.capabilities.colorTypes != null) &&
                    connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor)) {
                isColor = true;
            } else {
                isColor = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isColor = false;
        }

        return isColor;
    }

    /**********
     * isPcl
     * Returns whether PCL printer.
     *
     * @param connector
     * @return
     **********/
    public static boolean isPcl(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isPcl()");

        boolean isPCLPrinter;

        try {
            // Only one PDL value, the monochrome PCL one, counts as PCL.
            if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                    PrinterPDL.PCL_BrotherMonochrome.equals(connector.getDevice().printer.printerPDL)) {
                isPCLPrinter = true;
            } else {
                isPCLPrinter = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPCLPrinter = false;
        }

        return isPCLPrinter;
    }

    /**********
     * isPs
     * Returns whether PostScript.
     *
     * @param connector
     * @return
     **********/
    public static boolean isPs(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isPs()");

        boolean isPSPrinter;

        try {
            // A supported PJ, RJ or QL connector is never treated as PostScript, even if its
            // printer reports PostScript.
            if (!isSupportedConnector(connector) && (connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                    PrinterPDL.PostScript.equals(connector.getDevice().printer.printerPDL)) {
                isPSPrinter = true;
            } else {
                isPSPrinter = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPSPrinter = false;
        }

        return isPSPrinter;
    }

    /**********
     * isJpeg
     * Returns whether JPEG printer.
     *
     * @param connector
     * @return
     **********/
    public static boolean isJpeg(IConnector connector) {
        logMessage("Utility", Log.DEBUG, "isJpeg()");

        boolean isJpegPrinter;

        try {
            if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null)) {
                PrinterPDL printerPDL = connector.getDevice().printer.printerPDL;

                // Six PDL values count as JPEG: the two common-PDL page-flip variants and four
                // Jpeg_ variants.
                if (PrinterPDL.BrotherCommonPDL_AutoPageFlip.equals(printerPDL) || PrinterPDL.BrotherCommonPDL_ManualPageFlip.equals(printerPDL) ||
                        PrinterPDL.Jpeg_BH9.equals(printerPDL) || PrinterPDL.Jpeg_BHmini11.equals(printerPDL) ||
                        PrinterPDL.Jpeg_BH11.equals(printerPDL) || PrinterPDL.Jpeg_BHS13.equals(printerPDL)) {
                    isJpegPrinter = true;
                } else {
                    isJpegPrinter = false;
                }
            } else {
                isJpegPrinter = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isJpegPrinter = false;
        }

        return isJpegPrinter;
    }

    /*******************
     * isDuplexCapable
     * Returns whether media size is duplex capable.
     *
     * @param connector
     * @param mediaSize
     * @return
     *******************/
    public static boolean isDuplexCapable(IConnector connector, PrintAttributes.MediaSize mediaSize) {
        logMessage("Utility", Log.DEBUG, "isDuplexCapable()");

        boolean isDuplexCapableMediaSize;

        // The printer's duplex list must equal the preset DUPLEX_MODELS list by equals, not merely
        // contain its entries; otherwise no size is duplex-capable.
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) && (connector.getDevice().printer.capabilities != null) &&
                (BrotherDevicePresets.Duplices.DUPLEX_MODELS.equals(connector.getDevice().printer.capabilities.duplices))) {
            // Inkjets accept A4, Letter, B5 and A5, while monochrome and color lasers accept A4,
            // Legal and Letter, each size matched by id.
            if (((isInkJet(connector) && isA4(mediaSize)) || (isInkJet(connector) && isLetter(mediaSize)) || (isInkJet(connector) && isB5(mediaSize)) || (isInkJet(connector) && isA5(mediaSize)) ||
                    (isMonochromeLaser(connector) && isA4(mediaSize)) || (isMonochromeLaser(connector) && isLegal(mediaSize)) || (isMonochromeLaser(connector) && isLetter(mediaSize)) ||
                    (isColorLaser(connector) && isA4(mediaSize)) || (isColorLaser(connector) && isLegal(mediaSize)) || (isColorLaser(connector) && isLetter(mediaSize)))) {
                isDuplexCapableMediaSize = true;
            } else {
                isDuplexCapableMediaSize = false;
            }
        } else {
            isDuplexCapableMediaSize = false;
        }

        return isDuplexCapableMediaSize;
    }

    /***************
     * savePdf
     * Saves the job's document as a PDF file in the given folder.
     *
     * @param printJob
     * @param internalCacheFolder
     * @return
     ***************/
    public static File savePdf(PrintJob printJob, File internalCacheFolder) {
        // Copies the job's document into internalCacheFolder and returns the new file. It returns
        // null when either argument is null, when any copy step fails or when either stream fails
        // to close.
        logMessage("Utility", Log.DEBUG, "savePDF()");

        File file = null;

        if (!((printJob == null) || (internalCacheFolder == null))) {
            // The characters : ; / , and ? in the document name become underscores, so a name
            // Report: 3/4 gives Report_ 3_4.pdf. A file of that name already in the folder is
            // overwritten.
            File pdfFile = new File(internalCacheFolder, printJob.getDocument().getInfo().getName().replace(":", "_").replace(";", "_")
                    .replace("/", "_").replace(",", "_").replace("?", "_") + ".pdf");
            ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
            BufferedOutputStream outputStream = null;

            try {
                // AutoCloseInputStream closes the ParcelFileDescriptor from getData when the
                // stream itself is closed, so closeFileInputStream releases both.
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(printJob.getDocument().getData());
                byte[] buffer = new byte[4096];

                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(pdfFile));

                    while (true) {
                        // Reads up to 4096 bytes at a time until read returns -1 at end of stream,
                        // and writes only the count actually read.
                        int length = inputStream.read(buffer, 0, buffer.length);
                        if (length == -1) {
                            break;
                        }

                        outputStream.write(buffer, 0, length);
                    }

                    outputStream.flush();
                    // The result is set only after the final flush, so a failure mid-copy leaves
                    // it null.
                    file = pdfFile;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    file = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage("Utility", Log.DEBUG, "FileOutputStream error.");
                    file = null;
                } finally {
                    // A failed close discards the result even after a complete copy.
                    if (!closeFileOutputStream(outputStream)) {
                        file = null;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                file = null;
            } catch (Exception e) {
                // The result is still null here, because the inner block, which catches every
                // Exception itself, never got to set it.
                e.printStackTrace();
                logMessage("Utility", Log.DEBUG, "FileInputStream error.");
            } finally {
                // A failed input close also discards the file; the output stream has already been
                // closed by this point.
                if (!closeFileInputStream(inputStream)) {
                    file = null;
                }
            }
        }

        return file;
    }

    /********************
     * closeFileInputStream
     * Returns whether file input stream is successfully closed.
     *
     * @param inputStream
     * @return
     ********************/
    private static boolean closeFileInputStream(ParcelFileDescriptor.AutoCloseInputStream inputStream) {
        // A null stream gives true. Any exception from close is logged as a warning when that
        // level is enabled, and gives false.
        logMessage("Utility", Log.DEBUG, "closeFileInputStream()");

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();

                if (Log.isLoggable("Utility", Log.WARN)) {
                    Log.w("Utility", "" + e.getMessage());
                }

                return false;
            }
        }

        return true;
    }

    /*********************
     * closeFileOutputStream
     * Returns whether file output stream is successfully closed.
     *
     * @param outputStream
     * @return
     *********************/
    private static boolean closeFileOutputStream(BufferedOutputStream outputStream) {
        // Unlike closeFileInputStream, this catches only IOException. Other exceptions reach
        // savePdf's outer handlers, which then return null.
        logMessage("Utility", Log.DEBUG, "closeFileOutputStream()");

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();

                if (Log.isLoggable("Utility", Log.WARN)) {
                    Log.w("Utility", "" + e.getMessage());
                }

                return false;
            }
        }

        return true;
    }

    /*********************
     * getDisplayName
     * Returns displayName of the connectorDescriptor.
     *
     * @param connectorDescriptor
     * @return
     *********************/
    public static String getDisplayName(ConnectorDescriptor connectorDescriptor) {
        // Builds the label shown for a discovered printer: the model name without the vendor
        // prefix, followed by a note for the transport in parentheses. Unknown descriptor types
        // and null give an empty string.
        logMessage("Utility", Log.DEBUG, "getDisplayName()");

        String displayName = "";

        if (connectorDescriptor != null) {
            if ((connectorDescriptor instanceof BrotherMFCNetworkConnectorDescriptor)
                    || (connectorDescriptor instanceof PJSeriesNetConnectorDescriptor)
                    || (connectorDescriptor instanceof RJSeriesNetConnectorDescriptor)
                    || (connectorDescriptor instanceof QLSeriesNetConnectorDescriptor)) {

                String location = connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.Location);

                if ((location == null) || ("".equals(location))) {
                    // Example: vendor Vendor, model Vendor XY-1 and location Lobby give XY-1
                    // (Lobby). With no location, the descriptor identifier takes its place in the
                    // parentheses.
                    displayName = connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "") + " (" + connectorDescriptor.getDescriptorIdentifier() + ")";
                } else {
                    displayName = connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "") + " (" + connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.Location) + ")";
                }
            } else if (connectorDescriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor) {
                // Wi-Fi Direct printers show their Wi-Fi Direct name in the parentheses.
                displayName = connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "") + " (" +
                        ((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectName() + ")";
            } else if ((connectorDescriptor instanceof PJSeriesConnectorDescriptor)
                    || (connectorDescriptor instanceof RJSeriesConnectorDescriptor)
                    || (connectorDescriptor instanceof QLSeriesConnectorDescriptor)) {
                // A Bluetooth descriptor with no model name gets an empty label rather than a bare
                // (Bluetooth).
                if ((connectorDescriptor.getModelName() == null) || ("".equals(connectorDescriptor.getModelName()))) {
                    displayName = "";
                } else {
                    displayName = connectorDescriptor.getModelName().replace(connectorDescriptor.getVendorName() + " ", "") + " (Bluetooth)";
                }
            } else if ((connectorDescriptor instanceof PJSeriesUsbConnectorDescriptor) || (connectorDescriptor instanceof RJSeriesUsbConnectorDescriptor)) {
                // USB labels keep the full model name, vendor included, unlike every other type.
                displayName = connectorDescriptor.getModelName() + " (USB)";
            }
        }

        return displayName;
    }

    /****************************
     * getPrinterIdString
     * Returns the local id string describing the descriptor.
     *
     * @param connectorDescriptor
     * @return
     ****************************/
    public static String getPrinterIdString(ConnectorDescriptor connectorDescriptor) {
        // Encodes a descriptor as ModelName, ModelType, InterfaceType, InterfaceMacAddress,
        // WifiDirectMacAddress and AccessPoint, joined by & in that fixed order. The parse and get
        // helpers split on & with no escaping, so each value must be free of & and of its own key
        // text.
        logMessage("Utility", Log.DEBUG, "getPrinterIdString()");

        String modelName = null;
        String modelType = null;
        String interfaceType = null;
        String interfaceMacAddress = null;
        String wifiDirectMacAddress = null;
        String accessPoint = null;
        String localId;

        if (connectorDescriptor != null) {
            if (connectorDescriptor instanceof BrotherMFCNetworkConnectorDescriptor) {
                modelType = "MFC";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Network";
                // MAC values lose every 0x and are upper-cased with Locale.US, so 0xab:cd becomes
                // AB:CD, while missing or empty values stay null. Upper-casing lets equals compare
                // them with the output of calculateWifiDirectMacAddress.
                interfaceMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                // Network types use the descriptor identifier as the access point.
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof PJSeriesNetConnectorDescriptor) {
                modelType = "PJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Network";
                interfaceMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof RJSeriesNetConnectorDescriptor) {
                modelType = "RJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Network";
                interfaceMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof QLSeriesNetConnectorDescriptor) {
                modelType = "QL";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Network";
                interfaceMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor) {
                modelType = "MFC";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "WiFi_Direct";
                // Both address fields hold the Wi-Fi Direct address, so the same-type comparison
                // and the cross-type derivation in isSamePrinter both work from it.
                interfaceMacAddress = ((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress() != null && (!"".equals(((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress())) ? ((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = ((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress() != null && (!"".equals(((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress())) ? ((BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor).deviceInfo.getWifiDirectAddress().replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof PJSeriesConnectorDescriptor) {
                modelType = "PJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Bluetooth";
                // Bluetooth descriptors use their identifier twice: normalized like a MAC as the
                // interface address, and unchanged as the access point.
                interfaceMacAddress = (connectorDescriptor.getDescriptorIdentifier()) != null && (!"".equals(connectorDescriptor.getDescriptorIdentifier())) ? connectorDescriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof RJSeriesConnectorDescriptor) {
                modelType = "RJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Bluetooth";
                interfaceMacAddress = (connectorDescriptor.getDescriptorIdentifier()) != null && (!"".equals(connectorDescriptor.getDescriptorIdentifier())) ? connectorDescriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof QLSeriesConnectorDescriptor) {
                modelType = "QL";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "Bluetooth";
                interfaceMacAddress = (connectorDescriptor.getDescriptorIdentifier()) != null && (!"".equals(connectorDescriptor.getDescriptorIdentifier())) ? connectorDescriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMacAddress = (connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) != null && (!"".equals(connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))) ? connectorDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = connectorDescriptor.getDescriptorIdentifier();
            } else if (connectorDescriptor instanceof PJSeriesUsbConnectorDescriptor) {
                // USB entries set no addresses and no access point, so those fields are written as
                // the text null.
                modelType = "PJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "USB";
            } else if (connectorDescriptor instanceof RJSeriesUsbConnectorDescriptor) {
                modelType = "RJ";
                modelName = connectorDescriptor.getModelName();
                interfaceType = "USB";
            }

            // Null fields are concatenated as the text null. For example, a Bluetooth QL
            // descriptor gives
            // ModelName=XY-1&ModelType=QL&InterfaceType=Bluetooth&InterfaceMacAddress=AB:CD&WifiDirectMacAddress=null&AccessPoint=ab:cd.
            localId = "ModelName=" + modelName + "&ModelType=" + modelType + "&InterfaceType=" + interfaceType + "&InterfaceMacAddress=" + interfaceMacAddress
                    + "&WifiDirectMacAddress=" + wifiDirectMacAddress + "&AccessPoint=" + accessPoint;
        } else {
            // A null descriptor gives an empty id, which every parse helper reads as empty fields.
            localId = "";
        }

        return localId;
    }

    /*******************************
     * calculateWifiDirectMacAddress
     * Returns the Wi-Fi Direct MAC address derived from a MAC address
     * by flipping the top bit (0x80) of the fifth octet.
     * Returns "" unless the address has six colon-separated octets.
     *******************************/
    private static String calculateWifiDirectMacAddress(String mac) {
        // Example: AA:BB:CC:DD:EE:FF has fifth octet EE, and 0xEE XOR 0x80 gives 0x6E, so the
        // result is AA:BB:CC:DD:6E:FF. The %02x format pads small values, turning 0x85 into 05.
        // Input without six colon-separated parts, such as the text null taken from an id, gives
        // an empty string, and a non-hex fifth octet throws NumberFormatException to the caller.
        logMessage("Utility", Log.DEBUG, "calculateWifiDirectMacAddress()");

        String resultMacWifiDirectAddress = "";

        if (mac != null) {
            String[] splits = mac.split(":");

            if (splits.length == 6) {
                splits[4] = String.format("%02x", (Integer.parseInt(splits[4], 16) & 0x00FF) ^ 0x80);
                // The whole result is uppercased so it can be compared by equals with the
                // addresses stored in local ids, which getPrinterIdString also uppercases.
                resultMacWifiDirectAddress = (splits[0] + ":" + splits[1] + ":" + splits[2] + ":" + splits[3] + ":" + splits[4] + ":" + splits[5]).toUpperCase();
            }
        }

        return resultMacWifiDirectAddress;
    }

    /*************************
     * getPrinterId
     * Returns new PrinterId.
     *
     * @param printService
     * @param localId
     * @return
     *************************/
    public static PrinterId getPrinterId(PrintService printService, String localId) {
        logMessage("Utility", Log.DEBUG, "getPrinterId()");

        // Prefixes the local id with the service's scheme so that getLocalIdSuffix can strip it
        // again; the platform builds the PrinterId from this service and that string.
        return printService.generatePrinterId("com.obvovan.printservice://" + localId);
    }

    /**
     * getLocalIdSuffix
     * Returns the local id without its scheme prefix.
     *
     * @param printerId
     * @return
     */
    public static String getLocalIdSuffix(PrinterId printerId) {
        String suffix = "";

        if (null != printerId) {
            // The scheme prefix added by getPrinterId is removed wherever it occurs. An id built
            // elsewhere without the prefix is returned unchanged.
            suffix = printerId.getLocalId().replace("com.obvovan.printservice://", "");

        }

        return suffix;
    }

    /*******************
     * getModelType
     * Use with PrinterId.
     *
     * @param printerId
     * @return
     *******************/
    public static String getModelType(PrinterId printerId) {
        // Scans every &-separated entry for ModelType=. The loop does not stop at a match, so a
        // later entry wins, and a null id gives an empty string.
        String modelType = "";

        if (null != printerId) {
            String localIdSuffix = getLocalIdSuffix(printerId);
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("ModelType=")) {
                    // Splitting ModelType=PJ on the key gives an empty string and PJ, so the value
                    // is the second part. An empty value gives a zero-length array, and any count
                    // other than two keeps the value found so far.
                    String[] splits = text.split("ModelType=");

                    if (splits.length == 2) {
                        modelType = splits[1];
                    } else {
                        modelType = String.valueOf(modelType);
                    }
                }
            }
        }

        return modelType;
    }

    /**
     * getInterfaceType
     * Use with PrinterId.
     *
     * @param printerId
     * @return
     */
    public static String getInterfaceType(PrinterId printerId) {
        // Same scan as getModelType, for InterfaceType, whose values are Network, WiFi_Direct,
        // Bluetooth or USB as written by getPrinterIdString.
        String interfaceType = "";

        if (null != printerId) {
            String localIdSuffix = getLocalIdSuffix(printerId);
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("InterfaceType=")) {
                    String[] splits = text.split("InterfaceType=");

                    if (splits.length == 2) {
                        interfaceType = splits[1];
                    } else {
                        interfaceType = String.valueOf(interfaceType);
                    }
                }
            }
        }

        return interfaceType;
    }

    /**
     * getInterfaceMacAddress
     * Use with PrinterId.
     *
     * @param printerId
     * @return
     */
    public static String getInterfaceMacAddress(PrinterId printerId) {
        // Same scan, for InterfaceMacAddress; the startsWith test keeps it from matching
        // WifiDirectMacAddress entries. An id without an address yields the text null, not a null
        // reference.
        String macAddress = "";

        if (null != printerId) {
            String localIdSuffix = getLocalIdSuffix(printerId);
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("InterfaceMacAddress=")) {
                    String[] splits = text.split("InterfaceMacAddress=");

                    if (splits.length == 2) {
                        macAddress = splits[1];
                    } else {
                        macAddress = String.valueOf(macAddress);
                    }
                }
            }
        }

        return macAddress;
    }

    /**
     * getWifiDirectMacAddress
     * Use with PrinterId.
     *
     * @param printerId
     * @return
     */
    private static String getWifiDirectMacAddress(PrinterId printerId) {
        // Same scan, for WifiDirectMacAddress; it stays private because only the printer
        // comparisons below need it.
        String macAddress = "";

        if (null != printerId) {
            String localIdSuffix = getLocalIdSuffix(printerId);
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("WifiDirectMacAddress=")) {
                    String[] splits = text.split("WifiDirectMacAddress=");

                    if (splits.length == 2) {
                        macAddress = splits[1];
                    } else {
                        macAddress = String.valueOf(macAddress);
                    }
                }
            }
        }

        return macAddress;
    }

    /**
     * Same scan, for the AccessPoint entry of a PrinterId.
     */
    public static String getAccessPoint(PrinterId printerId) {
        String accessPoint = "";

        if (null != printerId) {
            String localIdSuffix = getLocalIdSuffix(printerId);
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("AccessPoint=")) {
                    String[] splits = text.split("AccessPoint=");

                    if (splits.length == 2) {
                        accessPoint = splits[1];
                    } else {
                        accessPoint = String.valueOf(accessPoint);
                    }
                }
            }
        }

        return accessPoint;
    }

    /*******************
     * parseModelType
     * Use with local ID.
     *
     * @param localIdSuffix
     * @return
     *******************/
    public static String parseModelType(String localIdSuffix) {
        // String-based counterpart of getModelType for raw local ids from getPrinterIdString, with
        // the same last-match and split rules; a null id gives an empty string.
        String modelType = "";

        if (null != localIdSuffix) {
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("ModelType=")) {
                    String[] splits = text.split("ModelType=");

                    if (splits.length == 2) {
                        modelType = splits[1];
                    } else {
                        modelType = String.valueOf(modelType);
                    }
                }
            }
        }

        return modelType;
    }

    /**********************
     * parseInterfaceType
     * Use with local id.
     *
     * @param localIdSuffix
     * @return
     **********************/
    public static String parseInterfaceType(String localIdSuffix) {
        // Counterpart of getInterfaceType for raw local ids.
        String interfaceType = "";

        if (null != localIdSuffix) {
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("InterfaceType=")) {
                    String[] splits = text.split("InterfaceType=");

                    if (splits.length == 2) {
                        interfaceType = splits[1];
                    } else {
                        interfaceType = String.valueOf(interfaceType);
                    }
                }
            }
        }

        return interfaceType;
    }

    /****************************
     * parseInterfaceMacAddress
     * Use with local id.
     *
     * @param localIdSuffix
     * @return
     ****************************/
    public static String parseInterfaceMacAddress(String localIdSuffix) {
        // Counterpart of getInterfaceMacAddress for raw local ids.
        String macAddress = "";

        if (null != localIdSuffix) {
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("InterfaceMacAddress=")) {
                    String[] splits = text.split("InterfaceMacAddress=");

                    if (splits.length == 2) {
                        macAddress = splits[1];
                    } else {
                        macAddress = String.valueOf(macAddress);
                    }
                }
            }
        }

        return macAddress;
    }

    /****************************
     * parseWifiDirectMacAddress
     * Use with local id.
     *
     * @param localIdSuffix
     * @return
     ****************************/
    private static String parseWifiDirectMacAddress(String localIdSuffix) {
        // Counterpart of getWifiDirectMacAddress for raw local ids, used when one side of a
        // comparison is built from a descriptor.
        String macAddress = "";

        if (null != localIdSuffix) {
            String[] split = localIdSuffix.split("&");

            for (String text : split) {
                if (text.startsWith("WifiDirectMacAddress=")) {
                    String[] splits = text.split("WifiDirectMacAddress=");

                    if (splits.length == 2) {
                        macAddress = splits[1];
                    } else {
                        macAddress = String.valueOf(macAddress);
                    }
                }
            }
        }

        return macAddress;
    }

    /**********************
     * hasPrinterCapabilities
     * Returns whether capabilities exists.
     *
     * @param printerId
     * @param printerDiscoverySession
     * @return
     **********************/
    public static boolean hasPrinterCapabilities(PrinterId printerId, PrinterDiscoverySession printerDiscoverySession) {
        // Looks the printer up through isSamePrinter, which also pairs a Network id with its Wi-Fi
        // Direct counterpart, and stops at the first match. No match, or a match without
        // capabilities, gives false.
        List<android.print.PrinterInfo> printers = printerDiscoverySession.getPrinters();
        PrinterCapabilitiesInfo capabilities = null;

        for (android.print.PrinterInfo printerInfo : printers) {
            PrinterId printerInfoId = printerInfo.getId();

            if (isSamePrinter(printerId, printerInfoId)) {
                capabilities = printerInfo.getCapabilities();

                break;
            }
        }

        return (capabilities != null);
    }

    /**
     * saveWriteFileAsync
     * Save writeFile asynchronously.
     *
     * @param con
     * @param printerId
     * @param writeFile
     */
    public static void saveWriteFileAsync(final Context con, final PrinterId printerId, final WriteFile writeFile) {
        // Serializes writeFile on a ThreadPoolManager worker into a private file named after the
        // printer's interface address from its id. Failures are only printed or logged and nothing
        // signals completion, so a loadWriteFile issued right afterwards may read an earlier file
        // or none.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                logMessage("Utility", Log.DEBUG, "        run()");

                ObjectOutputStream objectOutputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    // MODE_PRIVATE replaces any earlier file of the same name, so each address
                    // keeps only its latest WriteFile.
                    fileOutputStream = con.openFileOutput(getInterfaceMacAddress(printerId), Context.MODE_PRIVATE);
                    objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(writeFile);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    logMessage("Utility", Log.DEBUG, "            Error");
                } finally {
                    // The object stream is closed first so its buffered data reaches the file
                    // stream. Closing the file stream afterwards is harmless even though
                    // ObjectOutputStream.close has already closed it.
                    closeQuietly(objectOutputStream);
                    closeQuietly(fileOutputStream);
                }
            }
        };

        ThreadPoolManager.getExecutor().execute(run);
    }

    /**
     * loadWriteFile
     * Loads the writeFile saved for the printer, or null.
     *
     * @param con
     * @param printerId
     * @return
     */
    public static WriteFile loadWriteFile(Context con, PrinterId printerId) {
        // Reads back the object that saveWriteFileAsync stored under the same address-based file
        // name, synchronously on the calling thread. A null id, a missing file, a stream error or
        // an object of another class all give null.
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        WriteFile writeFile = null;

        if (null != printerId) {
            try {
                // A missing file throws FileNotFoundException, which the generic catch below logs.
                fileInputStream = con.openFileInput(getInterfaceMacAddress(printerId));
                objectInputStream = new ObjectInputStream(fileInputStream);
                final Object readObject = objectInputStream.readObject();

                if (readObject instanceof WriteFile) {
                    writeFile = (WriteFile) readObject;
                } else {
                    // An object of another class goes through the same catch as a read error, so
                    // both cases end with null.
                    throw new Exception();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                logMessage("Utility", Log.DEBUG, "            Error");
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(objectInputStream);
            }
        }

        return writeFile;
    }

    /*****************
     * closeQuietly
     * Closes the closeable, ignoring errors.
     *
     * @param closeable
     *****************/
    private static void closeQuietly(Closeable closeable) {
        // Null is ignored and an IOException from close is only printed, so a finally block can
        // close several streams without one failure skipping the rest.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /************************
     * addResolutions
     * Add resolutions.
     *
     * @param builder
     * @param connector
     * @return
     ************************/
    static PrinterCapabilitiesInfo.Builder addResolutions(PrinterCapabilitiesInfo.Builder builder, IConnector connector) {
        // In each case the higher resolution is the default, matching the defaults in
        // getResolution. Other printer kinds get no resolutions added.
        if (isPjAnyConnector(connector)) {
            builder.addResolution(new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150), false);
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
        } else if (isRjAnyConnector(connector)) {
            builder.addResolution(new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150), false);
            builder.addResolution(new PrintAttributes.Resolution("203 x 203", "203 x 203", 203, 203), true);
        } else if (isQlAnyConnector(connector)) {
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
        }

        return builder;
    }

    /**********
     * addDiscoveredPrinter
     * Returns whether added to sharedList and session.addPrinters() call occurred.
     *
     * @param printService
     * @param lockClass
     * @param connectorDescriptor
     * @param sharedList
     * @param session
     * @param addToSharedList
     * @param callSessionAddPrinters
     * @return
     * @throws NotCalledOnMainThreadException
     **********/
    public static boolean addDiscoveredPrinter(PrintService printService, LockClass lockClass, ConnectorDescriptor connectorDescriptor, List<ConnectorDescriptor> sharedList, PrinterDiscoverySession session, boolean addToSharedList, boolean callSessionAddPrinters) throws NotCalledOnMainThreadException {
        // Registers a discovered descriptor with the discovery session, and optionally with
        // sharedList, unless the session already lists a printer of the same interface type and
        // address that has capabilities. It returns true only when the lock block runs to its end.
        // A null lockClass, or a null sharedList when addToSharedList is set, gives false with
        // nothing added.
        boolean addedToSharedListAndCalledSessionAddPrinters = false;
        List<android.print.PrinterInfo> updatedPrinters = new ArrayList<>();

        PrinterId printerId = Utility.getPrinterId(printService, Utility.getPrinterIdString(connectorDescriptor));
        String displayName = Utility.getDisplayName(connectorDescriptor);
        // New entries are reported as idle and carry no capabilities.
        android.print.PrinterInfo printerInfo = new android.print.PrinterInfo.Builder(
                printerId,
                displayName,
                android.print.PrinterInfo.STATUS_IDLE).build();
        updatedPrinters.add(printerInfo);

        PrinterCapabilitiesInfo capabilities = null;

        // Uses the exact comparison, so a Network printer and its Wi-Fi Direct counterpart count
        // as different printers here, unlike in addPrinterInfo.
        for (android.print.PrinterInfo updatedPrinter : session.getPrinters()) {
            PrinterId printerId2 = updatedPrinter.getId();

            if (isExactSamePrinter(printerId, printerId2)) {
                capabilities = updatedPrinter.getCapabilities();

                break;
            }
        }

        // A matching printer that still lacks capabilities is added again, which updates its
        // session entry.
        if (capabilities == null) {
            if (lockClass != null) {
                synchronized (lockClass.lock) {

                    if (addToSharedList) {
                        // Returning from inside synchronized releases the lock, and the session is
                        // left unchanged as well.
                        if (sharedList == null) {
                            return false;
                        }

                        sharedList.add(connectorDescriptor);
                    }

                    if (callSessionAddPrinters) {
                        session.addPrinters(updatedPrinters);
                    }

                    // Set even when both flags are false, so true means the lock block completed,
                    // not that anything changed.
                    addedToSharedListAndCalledSessionAddPrinters = true;
                }
            }
        }

        return addedToSharedListAndCalledSessionAddPrinters;
    }

    /**
     * Same flow as addDiscoveredPrinter for a prebuilt PrinterInfo, but matched with
     * isSamePrinter, so a Network entry that already has capabilities also blocks its Wi-Fi Direct
     * counterpart, and the reverse. A null lockClass gives false without adding anything.
     */
    public static boolean addPrinterInfo(LockClass lockClass, final android.print.PrinterInfo printerInfo, PrinterDiscoverySession session) {
        boolean addedToSharedListAndCalledSessionAddPrinters = false;
        List<android.print.PrinterInfo> updatedPrinters = new ArrayList<>();
        updatedPrinters.add(printerInfo);

        PrinterCapabilitiesInfo capabilities = null;

        for (android.print.PrinterInfo updatedPrinter : session.getPrinters()) {
            PrinterId printerId2 = updatedPrinter.getId();

            if ((printerInfo != null) && isSamePrinter(printerInfo.getId(), printerId2)) {
                capabilities = updatedPrinter.getCapabilities();

                break;
            }
        }

        if (capabilities == null) {
            if (lockClass != null) {
                synchronized (lockClass.lock) {
                    session.addPrinters(updatedPrinters);
                    addedToSharedListAndCalledSessionAddPrinters = true;
                }
            }
        }

        return addedToSharedListAndCalledSessionAddPrinters;
    }

    /********
     * findWifiDirectDescriptor
     * Returns the Wi-Fi Direct descriptor in sharedList matching the MFC descriptor, or null.
     *
     * @param mfcDescriptor
     * @param sharedList
     * @return
     ********/
    public static BrPrintMFC.WifiDirectConnectorDescriptor findWifiDirectDescriptor(BrotherMFCNetworkConnectorDescriptor mfcDescriptor, List<ConnectorDescriptor> sharedList) {
        // Holds the sharedList monitor while scanning and returns the first Wi-Fi Direct entry
        // that isSameDescriptor pairs with the MFC descriptor. For a Network MFC descriptor, this
        // means its stored Wi-Fi Direct address must equal the entry's address with the top bit of
        // the fifth octet flipped.
        BrPrintMFC.WifiDirectConnectorDescriptor wifiDirectConnectorDescriptor = null;

        synchronized (sharedList) {
            for (ConnectorDescriptor connectorDescriptor : sharedList) {
                if (isSameDescriptor(mfcDescriptor, connectorDescriptor)) {
                    if (connectorDescriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor) {
                        wifiDirectConnectorDescriptor = (BrPrintMFC.WifiDirectConnectorDescriptor) connectorDescriptor;

                        break;
                    }
                }
            }
        }

        return wifiDirectConnectorDescriptor;
    }

    /**
     * Scans with isSameDescriptor, so the Network and Wi-Fi Direct entries of one printer count as
     * matching. Unlike containsExactDescriptor, it does not hold the sharedList monitor during the
     * scan.
     */
    public static boolean containsMatchingDescriptor(ConnectorDescriptor connectorDescriptor, List<ConnectorDescriptor> sharedList) {
        for (ConnectorDescriptor temp : sharedList) {
            if (Utility.isSameDescriptor(connectorDescriptor, temp)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Holds the sharedList monitor for the whole scan and matches only descriptors with the same
     * interface type and address.
     */
    public static boolean containsExactDescriptor(ConnectorDescriptor connectorDescriptor, List<ConnectorDescriptor> sharedList) {
        synchronized (sharedList) {
            for (ConnectorDescriptor temp : sharedList) {
                if (Utility.isExactSameDescriptor(connectorDescriptor, temp)) {

                    return true;
                }
            }

            return false;
        }
    }

    /********
     * isSamePrinter
     * Use with local IDs.
     *
     * @param printerId
     * @param printerId2
     * @return
     ********/
    private static boolean isSamePrinter(PrinterId printerId, PrinterId printerId2) {
        // Two ids of the same interface type match by interface address. Across Network and Wi-Fi
        // Direct, the Network id's stored Wi-Fi Direct address must equal the Wi-Fi Direct id's
        // address with the top bit of its fifth octet flipped. Bluetooth and USB ids never match
        // an id of another type.
        boolean same = false;

        String interfaceType1 = Utility.getInterfaceType(printerId);
        String interfaceType2 = Utility.getInterfaceType(printerId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = Utility.getInterfaceMacAddress(printerId);
            String interfaceMac2 = Utility.getInterfaceMacAddress(printerId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        } else if ("Network".equals(interfaceType1) && "WiFi_Direct".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.getWifiDirectMacAddress(printerId);
            // Example: a Wi-Fi Direct id holding AA:BB:CC:DD:6E:FF derives AA:BB:CC:DD:EE:FF,
            // which must equal the Network id's WifiDirectMacAddress. A Network id without that
            // address holds the text null and cannot equal a derived address.
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.getWifiDirectMacAddress(printerId2));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        } else if ("WiFi_Direct".equals(interfaceType1) && "Network".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.getWifiDirectMacAddress(printerId2);
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.getWifiDirectMacAddress(printerId));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        }

        return same;
    }

    /**
     * Same rules as isSamePrinter, but the second side is built from the descriptor through
     * getPrinterIdString and read with the parse helpers.
     */
    public static boolean isSamePrinterAsDescriptor(PrinterId printerId, ConnectorDescriptor connectorDescriptor) {
        boolean same = false;

        String interfaceType1 = Utility.getInterfaceType(printerId);
        String localId2 = Utility.getPrinterIdString(connectorDescriptor);
        String interfaceType2 = Utility.parseInterfaceType(localId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = Utility.getInterfaceMacAddress(printerId);
            String interfaceMac2 = Utility.parseInterfaceMacAddress(localId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        } else if ("Network".equals(interfaceType1) && "WiFi_Direct".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.getWifiDirectMacAddress(printerId);
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.parseWifiDirectMacAddress(localId2));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        } else if ("WiFi_Direct".equals(interfaceType1) && "Network".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.parseWifiDirectMacAddress(localId2);
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.getWifiDirectMacAddress(printerId));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        }

        return same;
    }

    /********
     * isSameDescriptor
     * Called from findWifiDirectDescriptor()
     *
     * @param connectorDescriptor1
     * @param connectorDescriptor2
     * @return
     ********/
    private static boolean isSameDescriptor(ConnectorDescriptor connectorDescriptor1, ConnectorDescriptor connectorDescriptor2) {
        // Same rules again, with both sides built from descriptors; findWifiDirectDescriptor and
        // containsMatchingDescriptor depend on its cross-type branches.
        boolean same = false;

        String localId1 = Utility.getPrinterIdString(connectorDescriptor1);
        String interfaceType1 = Utility.parseInterfaceType(localId1);
        String localId2 = Utility.getPrinterIdString(connectorDescriptor2);
        String interfaceType2 = Utility.parseInterfaceType(localId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = Utility.parseInterfaceMacAddress(localId1);
            String interfaceMac2 = Utility.parseInterfaceMacAddress(localId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        } else if ("Network".equals(interfaceType1) && "WiFi_Direct".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.parseWifiDirectMacAddress(localId1);
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.parseWifiDirectMacAddress(localId2));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        } else if ("WiFi_Direct".equals(interfaceType1) && "Network".equals(interfaceType2)) {
            //Compare Network and WiFiDirect

            String macAddress1 = Utility.parseWifiDirectMacAddress(localId2);
            String macAddress2 = Utility.calculateWifiDirectMacAddress(Utility.parseWifiDirectMacAddress(localId1));

            same = ((macAddress1 != null) && macAddress1.equals(macAddress2));
        }

        return same;
    }

    /**
     * Strict form of isSamePrinter: only same-type ids with equal interface addresses match, so
     * the Network and Wi-Fi Direct entries of one printer stay distinct.
     */
    private static boolean isExactSamePrinter(PrinterId printerId, PrinterId printerId2) {
        boolean same = false;

        String interfaceType1 = getInterfaceType(printerId);
        String interfaceType2 = getInterfaceType(printerId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = getInterfaceMacAddress(printerId);
            String interfaceMac2 = getInterfaceMacAddress(printerId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        }

        return same;
    }

    /**
     * Compare printerId and connectorDescriptor only if the same interface type.
     *
     * @param printerId
     * @param connectorDescriptor
     * @return
     */
    public static boolean isExactSamePrinterAsDescriptor(PrinterId printerId, ConnectorDescriptor connectorDescriptor) {
        // Counterpart of isExactSamePrinter in which the second side is rebuilt from the
        // descriptor on each call.
        boolean same = false;

        String interfaceType1 = getInterfaceType(printerId);
        String localId2 = getPrinterIdString(connectorDescriptor);
        String interfaceType2 = parseInterfaceType(localId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = getInterfaceMacAddress(printerId);
            String interfaceMac2 = parseInterfaceMacAddress(localId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        }

        return same;
    }

    /**
     * Compare only if the same interface type.
     * Never compare WiFi Direct address to Network address.
     * Never compare USB address to any other address.
     *
     * @param connectorDescriptor1
     * @param connectorDescriptor2
     * @return
     */
    private static boolean isExactSameDescriptor(ConnectorDescriptor connectorDescriptor1, ConnectorDescriptor connectorDescriptor2) {
        // Both sides are rebuilt from descriptors on each call; containsExactDescriptor calls this
        // while holding the sharedList lock.
        boolean same = false;

        String localId1 = getPrinterIdString(connectorDescriptor1);
        String interfaceType1 = parseInterfaceType(localId1);
        String localId2 = getPrinterIdString(connectorDescriptor2);
        String interfaceType2 = parseInterfaceType(localId2);

        if ((interfaceType1 != null) && interfaceType1.equals(interfaceType2)) {
            //Same Interface type.

            String interfaceMac1 = parseInterfaceMacAddress(localId1);
            String interfaceMac2 = parseInterfaceMacAddress(localId2);

            same = ((interfaceMac1 != null) && interfaceMac1.equals(interfaceMac2));
        }

        return same;
    }

    /**
     * addAndGetPrinterId
     * Adds the discovered printer and returns its PrinterId, or null on failure.
     *
     * @param printService
     * @param lockClass
     * @param connectorDescriptor
     * @param sharedList
     * @param session
     * @return
     */
    public static PrinterId addAndGetPrinterId(PrintService printService, LockClass lockClass, ConnectorDescriptor connectorDescriptor, List<ConnectorDescriptor> sharedList, PrinterDiscoverySession session) throws NotCalledOnMainThreadException {
        // Adds the descriptor to sharedList and to the session, then derives its id from the
        // descriptor alone. The id is returned even when nothing was added, for example because of
        // a null lockClass or an existing entry with capabilities; null comes back only when the
        // exception is caught.
        PrinterId printerId = null;

        try {
            addDiscoveredPrinter(printService, lockClass, connectorDescriptor, sharedList, session, true, true);
            printerId = Utility.getPrinterId(printService, Utility.getPrinterIdString(connectorDescriptor));

        } catch (NotCalledOnMainThreadException e) {
            e.printStackTrace();
        }

        return printerId;
    }

    /**
     * Logs the message at the given android.util.Log level when that level is loggable for the tag.
     *
     * @param tag             The log tag.
     * @param desiredLogLevel A level constant from android.util.Log.
     * @param message         The message you would like logged.
     */
    public static void logMessage(String tag, int desiredLogLevel, String message) {
        // Returns early unless the platform allows this tag at this level, then routes to the
        // matching Log call. ASSERT is written through println at that priority, and an unknown
        // level is logged as INFO. On older Android releases isLoggable throws
        // IllegalArgumentException for tags longer than 23 characters.
        if (!Log.isLoggable(tag, desiredLogLevel)) {
            return;
        }

        switch (desiredLogLevel) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            case Log.ASSERT:
                Log.println(Log.ASSERT, tag, message);
                break;
            default:
                Log.i(tag, message);
                break;
        }
    }

    /**
     * A missing connector, device, printer or capabilities object is treated as having landscape
     * sizes, so isPortraitOnlySize then answers false.
     */
    private static boolean haveLandscapePaperSizes(@Nullable IConnector connector) {
        if ((connector == null) || (connector.getDevice() == null) || (connector.getDevice().printer == null) || (connector.getDevice().printer.capabilities == null)) {
            return true;
        }

        // Some devices can't print landscape bcz lack of paper sizes as landscape.
        return connector.getDevice().printer.capabilities.haveLandscapePaperSizes;
    }

    /** JPEG printers choose the resolution by media type, so standard quality may be missing. */
    public static boolean isResolutionRestricted(IConnector connector) {
        return isJpeg(connector);
    }

    /** Inkjets map the media type option to the resolutions the printer reports for it. */
    public static boolean isMediaResolutionRestricted(IConnector connector) {
        return isInkJet(connector);
    }

    /**
     * True only for a JPEG or PostScript printer that reports no landscape paper sizes, given a
     * media id of A4, Letter, A5, A6 or B5. A null connector or empty id gives false.
     */
    public static boolean isPortraitOnlySize(@Nullable IConnector connector, @NonNull String mediaId) {
        if ((connector == null) || TextUtils.isEmpty(mediaId)) {
            return false;
        }

        if (!isJpeg(connector) && !isPs(connector)) {
            // for other models this is not necessary
            return false;
        }

        if (haveLandscapePaperSizes(connector)) {
            return false;
        }

        return (mediaId.equals(a4Size.getId()) ||
                mediaId.equals(letterSize.getId()) ||
                mediaId.equals(a5Size.getId()) ||
                mediaId.equals(a6Size.getId()) ||
                mediaId.equals(b5Size.getId()));
    }

    /**
     * Stores the code under QUALITY with apply, which writes to disk in the background. For
     * getAdvancedOptions to read it back, the key must be the device model name that it uses as
     * the preferences name.
     */
    public static void saveQuality(Context con, String keyUsedForSharedPreferenceName, int quality) {
        if ((con == null) || TextUtils.isEmpty(keyUsedForSharedPreferenceName)) {
            return;
        }

        SharedPreferences pref = con.getSharedPreferences(keyUsedForSharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("QUALITY", quality);
        editor.apply();
    }

    /**
     * Same as saveQuality, for EXTRA_MEDIA_TYPE; getSavedMediaType and getAdvancedOptions read it
     * back.
     */
    public static void saveMediaType(Context con, String keyUsedForSharedPreferenceName, int mediaType) {
        if ((con == null) || TextUtils.isEmpty(keyUsedForSharedPreferenceName)) {
            return;
        }

        SharedPreferences pref = con.getSharedPreferences(keyUsedForSharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("EXTRA_MEDIA_TYPE", mediaType);
        editor.apply();
    }

    /**
     * A null context or job, or an empty key, gives the default 1. Unlike getAdvancedOptions, any
     * EXTRA_OPTIONS_ON value other than 0 reads the job's own QUALITY option.
     */
    public static int getQuality(Context con, PrintJob job, String keyUsedForSharedPreferenceName) {
        if ((con == null) || (job == null) || TextUtils.isEmpty(keyUsedForSharedPreferenceName)) {
            return 1;
        }

        int quality;

        if ((job != null) && (job.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 0)) {
            SharedPreferences pref = con.getSharedPreferences(keyUsedForSharedPreferenceName, Context.MODE_PRIVATE);

            quality = pref.getInt("QUALITY", 1);
        } else {
            quality = job.getAdvancedIntOption("QUALITY");
        }

        return quality;
    }

    public static int getSavedMediaType(Context con, String keyUsedForSharedPreferenceName) {
        if ((con == null) || TextUtils.isEmpty(keyUsedForSharedPreferenceName)) {
            // Media type 2 maps to Plain in getMediaType.
            return 2;
        }

        SharedPreferences pref = con.getSharedPreferences(keyUsedForSharedPreferenceName, Context.MODE_PRIVATE);

        return pref.getInt("EXTRA_MEDIA_TYPE", 2);
    }

    /**
     * Photo ids are index card, hagaki, L and 2L. The L and 2L literals must stay equal to the ids
     * built in getMediaSize and isPhotoL.
     */
    public static boolean isPhotoMediaId(String mediaId) {
        return (!TextUtils.isEmpty(mediaId) &&
                (index4x6Size.getId().equals(mediaId) ||
                        hagakiSize.getId().equals(mediaId) ||
                        "MEDIA_SIZE_PHOTO_L".equals(mediaId) ||
                        "MEDIA_SIZE_PHOTO_2L".equals(mediaId)));
    }

    public static int getMarginCode(IConnector connector, String mediaId) {
        if ((connector == null) || TextUtils.isEmpty(mediaId)) {
            return 1;
        }

        // The code 0 selects Borderless in getMargin, and 1 selects Normal. Only JPEG printers
        // get borderless by default, and only for photo ids.
        if (isJpeg(connector) && isPhotoMediaId(mediaId)) {
            return 0;
        }

        return 1;
    }

    /**
     * Concatenating with an empty string turns a null vendor name into the text null, which counts
     * as another vendor. The name is trimmed and compared ignoring case, so only a blank name or
     * the expected vendor name gives false.
     */
    public static boolean isNonBrotherVendor(@NonNull ConnectorDescriptor connectorDescriptor) {
        // make comparison include printer with empty vendor name.
        String venderName = "" + connectorDescriptor.getVendorName();
        venderName = venderName.trim();

        if (!"Brother".equalsIgnoreCase(venderName) && !venderName.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-zero code, including a negative one, counts as enabled.
     */
    public static boolean isOptionEnabled(int option) {
        return (option != 0);
    }

    /**
     * Checked exception with no fields. addDiscoveredPrinter declares it, and addAndGetPrinterId
     * catches it, prints it and returns null.
     */
    public static class NotCalledOnMainThreadException extends Exception {
    }
}
