/*
 * Prints a job of image files on a mobile printer through the print library's Printer class. bind
 * picks the transport from the connector type (Bluetooth, network or USB) and stores the printer
 * model and address in the Printer's settings. commit then checks the parameters against the bound
 * printer's capabilities and turns each input image into a PNG in a cache folder. It copies a
 * model-specific paper description file for certain receipt sizes, fills in the remaining settings
 * and sends the PNGs one by one. bind must succeed before commit, because commit uses the Printer
 * and printer description that only bind creates. Outcomes go to updateStatus, progress goes to
 * the interpolator, and the cache folder is cleared when commit exits.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.RJSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;
import com.obvovan.sdk.usb.RJSeriesUsbConnector;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RJSeriesPrintJob extends PrintJob {

    /**
     * Prefix and suffix passed to File.createTempFile, so each converted page becomes a uniquely
     * named temp file ending in .png inside the job's cache folder.
     */
    private final static String FILE_PRE  = "temp";
    private final static String FILE_TYPE = ".png";
    /**
     * Quality argument for Bitmap.compress. PNG is lossless, so Android ignores this value for
     * that format and it has no effect on output size.
     */
    private static final int    PNG_QUALITY = 100;

    /**
     * Printer description taken from the connector in bind. commit reads its capabilities for
     * verify, and bind reads its model. It stays null until a connector exposing IRJPrinter is
     * bound.
     */
    private RJPrinter mPrinter = null;
    /**
     * Kept as the RJ-specific parameter type so commit can read fields such as density and
     * cutZeroData without casting.
     */
    private RJPrintParameters mParameters;
    /**
     * Input image files, one per page, converted and printed in list order.
     */
    private List<File> mData;
    private Context mContext;

    /**
     * Print library handle created in bind. commit reads and writes its PrinterInfo and sends
     * every file through it, so commit depends on bind having run first.
     */
    private Printer mMyPrinter = null;

    /**
     * Wraps the job callback. commit calls onNotifyProcessAlive around each conversion and each
     * print, so the callback keeps hearing from a job that runs for a long time.
     */
    private Job.ProgressInterpolator mProgressInterpolator;

    public RJSeriesPrintJob(RJPrintParameters parameters,
                            Context context,
                            List<File> data,
                            Callback callback) throws InvalidJobParametersException {
        // The same arguments are also kept in local fields, because commit and createPrintableData
        // read them through the concrete types declared here.
        super(parameters, context, data, callback);
        mContext = context;
        mParameters = parameters;
        mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    @Override
    public void cancel() {

    }

    @Override
    public Job.JobState commit() {

        List<String> printFiles;

        int numberOfFiles;

        // Path of the paper description file copied into the cache folder. It stays null when the
        // paper size matches a branch below but the bound model has no resource for it, and that
        // null is then stored in customPaper.
        String filePath = null;
        // Shared by all the paper size branches. Only one branch runs per commit, and that
        // branch's finally block closes whichever of these streams it opened.
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        File cacheFolder = null;

        try {
            //Printer Connection
            PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();

            // The adapter is checked again here because bind only reports a disabled adapter and
            // still returns true. Printing over an adapter that is missing or off therefore stops
            // here, before any conversion work.
            if(myPrinterInfo.port == PrinterInfo.Port.BLUETOOTH) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(adapter == null || !adapter.isEnabled()){
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return Job.JobState.ErrorJobConnectionFailure;
                }
            }

            // Compares the job parameters with the capabilities of the printer found in bind. On
            // failure nothing is converted and no cache folder is created.
            if(!verify(mPrinter.capabilities, mParameters))
            {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // Every temp PNG and paper description file is written into this folder, which the
            // finally block clears.
            cacheFolder = createCacheFolder(mContext.getCacheDir());

            printFiles = new ArrayList<String>();
            numberOfFiles = mData.size();

            // Converts the inputs in order. createPrintableData may update mParameters from the
            // decoded image, and the settings below are read only afterwards, so they pick up
            // those updates.
            for (int index = 0; index < numberOfFiles; ++index) {
                printFiles.add(createPrintableData(mParameters, mData.get(index), cacheFolder));
                // Called once per converted file, so a job with many images keeps signalling
                // progress during conversion.
                mProgressInterpolator.onNotifyProcessAlive();
            }

            // Copies the job options into the library settings. Each convert overload maps values
            // it does not handle to a default: pattern dither, fit to page, middle or center.
            myPrinterInfo.halftone = convert(mParameters.halftone);
            myPrinterInfo.printMode = convert(mParameters.scale);
            myPrinterInfo.valign = convert(mParameters.vAlignment);
            myPrinterInfo.align = convert(mParameters.hAlignment);
            myPrinterInfo.trimTapeAfterData = mParameters.cutZeroData;
            // The paper size is always set to CUSTOM. When one of the receipt sizes below matches,
            // customPaper names the copied description file; otherwise customPaper keeps whatever
            // value these settings already held.
            myPrinterInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;

            // Every receipt size branch follows the same steps: pick the raw resource for the
            // bound model, copy it in 1024-byte chunks to a .bin file in the cache folder, close
            // both streams and store the path in customPaper. A model with no branch leaves both
            // streams null, so the copy is skipped and a null path is stored.
            if(mParameters.paperSize.equals(MediaSize.Receipt2InBy1M)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2030 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2030_2in_1m);
                        // The file name is fixed per model and size. FileOutputStream truncates an
                        // existing file, so an earlier copy with the same name is overwritten
                        // rather than appended to.
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2030_2in_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2050 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2050_2in_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2050_2in_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2140 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2140_2in_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2140_2in_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2150 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2150_2in_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2150_2in_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    // In each model branch the output stream is opened right after the input. If
                    // opening it throws, control jumps to the catch, so a non-null input here
                    // always has a non-null output.
                    if(null != inputStream) {
                        while (true) {
                            // read returns -1 only at end of stream. Each chunk is written with
                            // its actual length, so a final chunk of 300 bytes writes exactly 300,
                            // not the whole 1024-byte buffer.
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    // Copy errors are only logged. The job carries on, and the path chosen above
                    // is still stored in customPaper after the finally block.
                    e.printStackTrace();
                } finally {
                    // The input is closed before the output, and both are closed whether or not
                    // the copy finished.
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Stores the path from the matched model branch, or null when the model had no
                // branch.
                myPrinterInfo.customPaper = filePath;

            }else if(mParameters.paperSize.equals(MediaSize.Receipt2InA4)) {

                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];

                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2030 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2030_2in_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2030_2in_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2050 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2050_2in_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2050_2in_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2140 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2140_2in_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2140_2in_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2150 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2150_2in_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2150_2in_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }
            else if(mParameters.paperSize.equals(MediaSize.Receipt58MmBy1m)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2030 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2030_58mm_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2030_58mm_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2050 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2050_58mm_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2050_58mm_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2140 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2140_58mm_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2140_58mm_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2150 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2150_58mm_1m);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2150_58mm_1m.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt58MmA4)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];

                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2030 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2030_58mm_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2030_58mm_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2050 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2050_58mm_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2050_58mm_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2140 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2140_58mm_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2140_58mm_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_2150 )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_2150_58mm_a4);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_2150_58mm_a4.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmByA4)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];

                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy152Mm)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];

                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm_152mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm_152mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm_152mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm_152mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy102Mm)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy76Mm)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm_76mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm_76mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm_76mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm_76mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy50Mm)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm_50mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm_50mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm_50mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm_50mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy26Mm)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm_26mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm_26mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm_26mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm_26mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }else if(mParameters.paperSize.equals(MediaSize.Receipt102MmBy1M)) {
                Resources res = mContext.getResources();
                int read = 0;
                byte[] buf = new byte[1024];
                try {
                    if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4230B )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4230_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4230_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    } else if ( myPrinterInfo.printerModel == PrinterInfo.Model.RJ_4250WB )
                        {
                        inputStream = res.openRawResource(R.raw.receipt_4250_102mm);
                        filePath = cacheFolder.getCanonicalPath() + "/receipt_4250_102mm.bin";
                        outputStream = new FileOutputStream(filePath);
                    }
                    if(null != inputStream) {
                        while (true) {
                            read = inputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buf, 0, read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(null != inputStream)
                            inputStream.close();
                        if(null != outputStream)
                            outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                myPrinterInfo.customPaper = filePath;
            }

            // Density is copied unchanged from the parameters.
            myPrinterInfo.rjDensity = mParameters.density;
            myPrinterInfo.skipStatusCheck = true;

            // Uncollated copies are left to the printer through numberOfCopies, and the file list
            // stays one entry per page. For example, copyCount 3 with collate OFF gives
            // numberOfCopies 3 and an unchanged list. A copyCount of 1 or less also ends with
            // numberOfCopies 1.
            if (mParameters.copyCount > 1 && mParameters.collate == PrintCollate.OFF) {
                myPrinterInfo.numberOfCopies = mParameters.copyCount;
            } else {
                myPrinterInfo.numberOfCopies = 1;
                // Collated copies: repeat the whole page set once per extra copy
                if (mParameters.copyCount > 1) {
                    // pageCount is taken before anything is appended, so only the original pages
                    // are repeated while the list grows. For example, pages [a, b] with copyCount
                    // 3 become [a, b, a, b, a, b].
                    int pageCount = printFiles.size();
                    for (int copy = 1; copy < mParameters.copyCount; ++copy) {
                        for (int page = 0; page < pageCount; ++page) {
                            printFiles.add(printFiles.get(page));
                        }
                    }
                }
            }

            // The work path is set and the settings written back as the last step before printing,
            // so every field assigned above reaches the Printer before the first printFile call.
            myPrinterInfo.workPath = ESPrintUtil.getWorkPath(mContext);
            mMyPrinter.setPrinterInfo(myPrinterInfo);

            // Counted again because collation may have enlarged the list.
            numberOfFiles = printFiles.size();
            int progressStep = 100 / numberOfFiles;
            for (int index = 0; index < numberOfFiles; ++index) {
                mProgressInterpolator.onNotifyProcessAlive();
                String printFile = printFiles.get(index);
                // Each file is sent separately and its status checked before the next. The first
                // error code is mapped to a PrintState and reported, then the throw leaves the
                // loop, so later files are not printed.
                PrinterStatus status = mMyPrinter.printFile(printFile);
                if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    PrintState errorState;
                    // Three connection-related codes share one state. Any code without a case
                    // becomes ErrorESNoDefine.
                    switch (status.errorCode) {
                        case ERROR_PAPER_EMPTY:
                            errorState = PrintState.ErrorESPaperEmpty;
                            break;
                        case ERROR_CONNECT_SOCKET_FAILED:
                        case ERROR_COMMUNICATION_ERROR:
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                            errorState = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_OVERHEAT:
                            errorState = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_NO_SD_CARD:
                            errorState = PrintState.ErrorESNoSdCard;
                            break;
                        case ERROR_OUT_OF_MEMORY:
                            errorState = PrintState.ErrorESOutOfMemory;
                            break;
                        default:
                            errorState = PrintState.ErrorESNoDefine;
                            break;
                    }
                    updateStatus(errorState);
                    throw new Job.JobExecuteException();
                }
                mProgressInterpolator.onNotifyProcessAlive();
            }

            // Reached only when every file in the list returned ERROR_NONE.
            updateStatus(PrintState.Success);
            return Job.JobState.SuccessJob;

        } catch (RuntimeException e) {
            // Runtime exceptions are logged and rethrown unchanged instead of being turned into a
            // job state.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Other exceptions, such as an IOException from createPrintableData, are reported
            // through updateFailureStatus and returned as ErrorJob.
            updateFailureStatus(e);
            return Job.JobState.ErrorJob;
        }
        finally {
            // cacheFolder is still null when commit left before creating it, as on the Bluetooth
            // and parameter checks, so there is nothing to clear then.
            if (null != cacheFolder) {
                clearFolder(cacheFolder);
            }
        }
    }

    @Override
    public boolean bind(IConnector connector) {

        if(null==connector) {
            return false;
        }

        IUnknown obj;
        obj = connector.queryInterface("IRJPrinter");
        if (obj!=null) {
            mPrinter = ((IRJPrinter)obj).getRJPrinter();

            // The identifier is cast to String. It becomes the Bluetooth MAC address or the
            // network IP address, depending on the connector type below.
            String id = (String)connector.getConnectorIdentifier();

            // A new Printer is created on each successful bind, replacing any earlier one along
            // with its settings.
            mMyPrinter = new Printer();
            PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();
            // The model is stored here because commit chooses paper description resources by
            // printerModel.
            myPrinterInfo.printerModel = mPrinter.model.value;

            if (connector instanceof RJSeriesConnector) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // A missing or disabled adapter is only reported here. bind still records the
                // Bluetooth port and returns true, and commit checks the adapter again before
                // printing.
                if ( adapter == null || !adapter.isEnabled() ) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                } else {
                    mMyPrinter.setBluetooth(adapter);
                }
                myPrinterInfo.macAddress = id;
                myPrinterInfo.port = PrinterInfo.Port.BLUETOOTH;
                myPrinterInfo.ipAddress = "";

            } else if (connector instanceof RJSeriesNetConnector) {
                // Every "0x" in the connector's MAC string is removed, so "0x1A0x2B" becomes
                // "1A2B". The connector identifier is used as the IP address.
                myPrinterInfo.macAddress = ((RJSeriesNetConnector) connector).getMacAddress().replaceAll("0x", "");
                myPrinterInfo.ipAddress = id;
                myPrinterInfo.port = PrinterInfo.Port.NET;
            } else if (connector instanceof RJSeriesUsbConnector) {
                // Takes the UsbManager from the application context and hands it to the Printer.
                // The addresses are cleared because USB uses neither.
                UsbManager usbManager = (UsbManager) mContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
                mMyPrinter.getUsbDevice(usbManager);

                myPrinterInfo.macAddress = "";
                myPrinterInfo.ipAddress = "";
                myPrinterInfo.port = PrinterInfo.Port.USB;
            }

            // Writes the model, port and addresses back so they are in the Printer's settings when
            // commit reads them.
            mMyPrinter.setPrinterInfo(myPrinterInfo);

        } else {
            return false;
        }
        return true;
    }

    /**
     * Convert image to the one file can printable.
     * @param parameters PrintSetting
     * @param content    file or bitmap.
     * @param cacheFolder    storage cache folder.
     * @return Path of created file
     * @throws IOException
     */
    private String createPrintableData(PrintParameters parameters, File content,
                                       File cacheFolder) throws IOException,OutOfMemoryException {

        String filePath = null;
        Bitmap bitmap = null;
        Bitmap printableBMP = null;

        try {
            PrintImageUtil.DecodedBitmap decodedBitmap = null;

            // The temp file is created before decoding, so a failed decode still leaves an empty
            // file in the cache folder until commit's finally block clears it.
            File imageFile = File.createTempFile(FILE_PRE, FILE_TYPE, cacheFolder);

            // The larger resolution component is used for both axes. The printable area size times
            // that value gives the target size, truncated by the int casts below; for example, a
            // width of 2.5 at resolution 300 gives 750 pixels.
            int resolution = Math.max(parameters.resolution.width, parameters.resolution.height);
            final MediaSize paperSize = parameters.paperSize;
            final PrintMargin.PrintableArea printableArea = parameters.margin.getPrintableArea(paperSize, PrinterModelType.PRINT_MOBILE_RJ);
            double widthPixel = printableArea.width * resolution;
            double heightPixel = printableArea.height * resolution;

            decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(content.getPath(), parameters);

            // A failed decode is turned into an IOException, which commit reports as a failed job.
            if(null == decodedBitmap || decodedBitmap.bitmap == null)
                throw new IOException();

            bitmap = decodedBitmap.bitmap;
            // When decoding calls for rescaling, the parameters are updated in place. commit
            // passes its own mParameters here, so the halftone, scale and alignment it reads later
            // reflect these changes.
            if (decodedBitmap.needRescalingToAdjust()) {
                decodedBitmap.updatePrintParametersWithDecodedInformation(parameters);
            }
            printableBMP = PrintImageUtil.createPrintableBitmap(bitmap, (int) widthPixel, (int) heightPixel,  new PrintImageUtil.PrintImageParameters(parameters));

            // The source bitmap is freed as soon as the printable one exists, so both are not held
            // in memory while the PNG is written.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Writes the printable bitmap as PNG to the temp file; its absolute path becomes
                // the result only if this write and the close succeed.
                printableBMP.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fos);
                fos.flush();
            } finally {
                // The stream is closed even when compress or flush throws.
                fos.close();
            }

            filePath = imageFile.getAbsolutePath();

        } catch (OutOfMemoryError error) {
            // Memory exhaustion is turned into an OutOfMemoryException, so the caller can handle
            // it as an exception rather than an Error.
            throw new OutOfMemoryException();
        } catch(IOException e) {
            throw e;
        } finally {
            // Frees the printable bitmap, or the source when no printable bitmap was made. When
            // both exist, the source was already recycled above.
            if (printableBMP!=null)
                printableBMP.recycle();
            else if (bitmap!=null)
                bitmap.recycle();

        }
        return filePath;
    }

    /**
     * Maps ErrorDiffusion and Threshold directly and every other value to pattern dither.
     * Switching on a null value throws NullPointerException.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone type) {
        PrinterInfo.Halftone halftone = PrinterInfo.Halftone.PATTERNDITHER;
        switch (type) {
            case ErrorDiffusion:
                halftone = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case Threshold:
                halftone = PrinterInfo.Halftone.THRESHOLD;
                break;
            default:
                break;
        }
        return halftone;
    }

    /**
     * Only NoScaling maps to ORIGINAL. Every other value, including null since this compares with
     * ==, maps to FIT_TO_PAGE.
     */
    private PrinterInfo.PrintMode convert(PrintScale type) {
        PrinterInfo.PrintMode printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
        if (type == PrintScale.NoScaling) {
            printMode = PrinterInfo.PrintMode.ORIGINAL;
        }
        return printMode;
    }

    /**
     * TOP and BOTTOM map directly, and every other value maps to MIDDLE. A null value makes the
     * switch throw NullPointerException.
     */
    private PrinterInfo.VAlign convert(VerticalAlignment type) {
        PrinterInfo.VAlign vAlign = PrinterInfo.VAlign.MIDDLE;
        switch (type) {
            case TOP:
                vAlign = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                vAlign = PrinterInfo.VAlign.BOTTOM;
                break;
            default:
                break;
        }
        return vAlign;
    }

    /**
     * LEFT and RIGHT map directly, and every other value maps to CENTER. A null value makes the
     * switch throw NullPointerException.
     */
    private PrinterInfo.Align convert(HorizontalAlignment type) {
        PrinterInfo.Align align = PrinterInfo.Align.CENTER;
        switch (type) {
            case LEFT:
                align = PrinterInfo.Align.LEFT;
                break;
            case RIGHT:
                align = PrinterInfo.Align.RIGHT;
                break;
            default:
                break;
        }
        return align;
    }
}
