/*
 * Prints image files on a QL printer through the ptouch Printer library. bind must return true
 * before commit runs: it takes the QLPrinter from the connector and prepares a Printer whose
 * PrinterInfo targets either Bluetooth or the network. commit then re-checks Bluetooth, validates
 * the parameters against the printer's capabilities and renders each input file to a PNG in a
 * cache work folder. It copies the job settings into PrinterInfo, sends the PNG path list, and
 * maps the library's error code to a PrintState. The work folder is cleared on every exit path.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.QLSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QLSeriesPrintJob extends PrintJob {
    private static final int PNG_QUALITY = 100;
    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";

    /**
     * Both printer fields stay null until bind succeeds, and commit dereferences both without
     * checking.
     */
    private QLPrinter mPrinter = null;
    private Printer mMyPrinter = null;
    private QLPrintParameters mParameters;
    private Context mContext;
    private List<File> mData;
    /**
     * Receives one keep-alive notification for each converted file, so long conversions still
     * report progress.
     */
    private Job.ProgressInterpolator mProgressInterpolator;

    public QLSeriesPrintJob(QLPrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, data, callback);
        mContext = context;
        mParameters = parameters;
        mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    @Override
    public Job.JobState commit() {
        File workFolder = null;
        try {
            PrinterInfo printerInfo = mMyPrinter.getPrinterInfo();
            // bind sets ipAddress to "" only for a Bluetooth connector, so an empty value marks a
            // Bluetooth job. The adapter is checked again because it may have been switched off
            // since bind.
            if (printerInfo.ipAddress.equals("")) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return Job.JobState.ErrorJobConnectionFailure;
                }
            }

            if (!(verify(mPrinter.capabilities, mParameters))) {
                // mParameters not valid for target printer
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // The folder is assigned before the conversion loop, so the finally block removes any
            // PNGs already written if a later file fails.
            workFolder = createCacheFolder(mContext.getCacheDir());

            List<String> fileList = new ArrayList<>();
            // Output paths keep the order of mData, one PNG per input file.
            for (int i = 0; i < mData.size(); i++) {
                String path = createPrintableData(mParameters, mData.get(i), workFolder);
                fileList.add(path);
                mProgressInterpolator.onNotifyProcessAlive();
            }

            printerInfo.halftone = convert(mParameters.halftone);
            printerInfo.labelNameIndex = mParameters.labelNameIndex;
            printerInfo.printQuality = mParameters.printQuality;
            printerInfo.isAutoCut = mParameters.isAutoCut;
            printerInfo.isCutAtEnd = mParameters.isCutAtEnd;
            // Status checking in the library is turned off for this job.
            printerInfo.skipStatusCheck = true;
            printerInfo.trimTapeAfterData = mParameters.cutZeroData;
            // With collate OFF, the printer library repeats the whole list copyCount times.
            // Otherwise the list itself is repeated. For example, files A and B with copyCount 3
            // become A,B,A,B,A,B with numberOfCopies 1.
            if (mParameters.collate == PrintCollate.OFF) {
                printerInfo.numberOfCopies = mParameters.copyCount;
            } else {
                // collated copies are made by repeating the file list
                printerInfo.numberOfCopies = 1;
                if (mParameters.copyCount > 1) {
                    // The size is captured before appending, so the inner loop copies only the
                    // original entries and not the ones it has just added.
                    int size = fileList.size();
                    for (int i = 1; i < mParameters.copyCount; i++) {
                        for (int j = 0; j < size; j++) {
                            fileList.add(fileList.get(j));
                        }
                    }
                }
            }
            printerInfo.workPath = ESPrintUtil.getWorkPath(mContext); // specify the work path of the temporary file
            mMyPrinter.setPrinterInfo(printerInfo);
            // printFileList runs between startCommunication and endCommunication. Its returned
            // status is examined only after communication has ended.
            mMyPrinter.startCommunication();
            PrinterStatus result = mMyPrinter.printFileList(fileList);
            mMyPrinter.endCommunication();
            if (result.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                PrintState printState;
                // Not-found, socket and communication errors are all reported as one connection
                // failure. Any code not listed falls back to ErrorESNoDefine.
                switch (result.errorCode) {
                    case ERROR_BROTHER_PRINTER_NOT_FOUND:
                    case ERROR_CONNECT_SOCKET_FAILED:
                    case ERROR_COMMUNICATION_ERROR:
                        printState = PrintState.ErrorESConnectionFailure;
                        break;
                    case ERROR_OVERHEAT:
                        printState = PrintState.ErrorESOverHeat;
                        break;
                    case ERROR_NO_SD_CARD:
                        printState = PrintState.ErrorESNoSdCard;
                        break;
                    case ERROR_OUT_OF_MEMORY:
                        printState = PrintState.ErrorESOutOfMemory;
                        break;
                    case ERROR_PAPER_EMPTY:
                        printState = PrintState.ErrorESPaperEmpty;
                        break;
                    default:
                        printState = PrintState.ErrorESNoDefine;
                        break;
                }
                updateStatus(printState);
                // The specific state is reported first, and only then is the exception thrown.
                throw new Job.JobExecuteException();
            } else {
                updateStatus(PrintState.Success);
                return Job.JobState.SuccessJob;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            updateFailureStatus(e);
        } finally {
            // This also runs after a successful print, once printFileList has returned.
            if (workFolder != null) {
                clearFolder(workFolder);
            }
        }
        // Reached only when a checked exception was caught above.
        return Job.JobState.ErrorJob;
    }

    @Override
    public void cancel() {
        // can not cancel
    }

    /**
     * Returns false when the connector is null or does not expose "IQLPrinter". In both of those
     * cases mPrinter and mMyPrinter remain unset.
     */
    @Override
    public boolean bind(IConnector connector) {
        if (connector != null) {
            IUnknown printerIUnknown = connector.queryInterface("IQLPrinter");
            if (printerIUnknown != null) {
                mPrinter = ((IQLPrinter) printerIUnknown).getQLPrinter();

                // The identifier is expected to be a String: a MAC address for Bluetooth or an IP
                // address for the network.
                String connectorIdentifier = (String) connector.getConnectorIdentifier();
                mMyPrinter = new Printer();
                PrinterInfo printerInfo = mMyPrinter.getPrinterInfo();
                printerInfo.printerModel = mPrinter.model.value;
                if (connector instanceof QLSeriesConnector) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A disabled adapter is reported, but bind still returns true. commit repeats
                    // this check and stops the job there.
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    } else {
                        mMyPrinter.setBluetooth(bluetoothAdapter);
                    }
                    printerInfo.macAddress = connectorIdentifier;
                    printerInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // The empty IP address is the marker that commit uses to recognise a Bluetooth
                    // job.
                    printerInfo.ipAddress = "";
                } else if (connector instanceof QLSeriesNetConnector) {
                    // replaceAll removes every "0x" in the string, so "0x1A" becomes "1A".
                    printerInfo.macAddress = ((QLSeriesNetConnector) connector).getMacAddress().replaceAll("0x", "");
                    printerInfo.ipAddress = connectorIdentifier;
                    printerInfo.port = PrinterInfo.Port.NET;
                }
                mMyPrinter.setPrinterInfo(printerInfo);
                return true;
            }
        }
        return false;
    }

    /*
     * create printable file path.
     */
    private String createPrintableData(PrintParameters parameters, File inputData,  File workFolder) throws IOException, OutOfMemoryException {
        // Writes one input file as a PNG temp file sized to the printable area and returns its
        // absolute path.
        File tempFile = null;
        Bitmap printableBitmap = null;
        try {
            tempFile = File.createTempFile(FILE_PRE, FILE_TYPE, workFolder);

            Resolution printResolution = parameters.resolution;
            // The larger axis is used, so 150x300 renders at 300. A printable width of 2.0 at 300
            // gives 600.0, which the int cast at 322 truncates to 600.
            int resolution = Math.max(printResolution.width, printResolution.height);
            MediaSize printSize = parameters.paperSize;
            PrintMargin printMargin = parameters.margin;
            PrintMargin.PrintableArea area = printMargin.getPrintableArea(printSize, PrinterModelType.PRINT_MOBILE_QL);
            double destWidth = area.width * resolution;
            double destHeight = area.height * resolution;

            Bitmap processingBitmap;
            PrintImageUtil.DecodedBitmap decodedBitmapObject = PrintImageUtil.decodeFileToDecodedBitmap(inputData.getPath(), parameters);

            // A failed decode becomes an IOException, which commit reports through
            // updateFailureStatus.
            if (decodedBitmapObject == null || decodedBitmapObject.bitmap == null) {
                throw  new IOException();
            }

            processingBitmap = decodedBitmapObject.bitmap;
            // recycled in finally if building the printable bitmap fails
            printableBitmap = processingBitmap;

            // This updates the passed parameters in place. commit passes the shared mParameters,
            // so the change carries over to the files that follow.
            if (decodedBitmapObject.needRescalingToAdjust()) {
                decodedBitmapObject.updatePrintParametersWithDecodedInformation(parameters);
            }

            printableBitmap = PrintImageUtil.createPrintableBitmap(processingBitmap, (int) destWidth, (int) destHeight, new PrintImageUtil.PrintImageParameters(parameters));

            // The isRecycled guard avoids recycling the decoded bitmap a second time.
            if (!processingBitmap.isRecycled()) {
                processingBitmap.recycle();
            }

            // The stream is closed even when compress or flush throws.
            FileOutputStream out = new FileOutputStream(tempFile);
            try {
                printableBitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out);
                out.flush();
            } finally {
                out.close();
            }

            return tempFile.getAbsolutePath();
        } catch (OutOfMemoryError ex) {
            throw new OutOfMemoryException();
        } finally {
            // The rendered bitmap is released on every path, including success, after the PNG has
            // been written.
            if (printableBitmap != null) {
                printableBitmap.recycle();
            }
        }
    }

    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        PrinterInfo.Halftone output;
        switch (halftone) {
            case Threshold:
                output = PrinterInfo.Halftone.THRESHOLD;
                break;
            case ErrorDiffusion:
                output = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case PatternDither:
            default:
                output = PrinterInfo.Halftone.PATTERNDITHER;
                break;
        }
        return output;
    }

}
