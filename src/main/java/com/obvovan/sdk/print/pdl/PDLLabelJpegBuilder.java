/*
 * Turns a list of image files into one print job. Each file is decoded and scaled to the printable
 * area of the chosen paper at the job's DPI. Where the printer's PDL and duplex mode call for it,
 * the image is rotated, then saved as a JPEG and re-cut into chunks that each carry a 4-byte
 * header. buildDataBlocksInternal runs this for each file and passes PrintDataBlockCreateCallback
 * a job start block, one page block per file, an optional blank padding page, repeats for extra
 * copies, a job end block and then a cancel block. BrotherJpegCommand holds mutable byte
 * templates: jobStart fills the job-wide fields and must run before pageStart, which fills the
 * per-page fields and counts pages to alternate duplex sides. For the two common-PDL printer
 * kinds, BrJPCPJL wraps the job in a PJL header and trailer.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.util.MemoryUtil;
import com.obvovan.sdk.common.util.ShortByteArray;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.libnative.print.image.NativePrintImageUtil;
import com.obvovan.sdk.print.PrintParameters;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Page Description Language Label Builder.
 *  1. Create printable Label data by setting the calculated block to jpeg format.
 *  2. Insert header information on Label data.
 */
public class PDLLabelJpegBuilder extends PageDescriptionLanguageBuilder {

    /**
     * Memory budget in MB passed to MemoryUtil.mayProcessImage, together with COLOR_CHANNEL,
     * before the native rotation fallback. It decides whether that fallback runs or the
     * OutOfMemoryException is rethrown.
     */
    private static final double ENOUGH_MEMORY_MB_FOR_IMAGE = 32;
    /**
     * Fills placeholder slots in two templates. In mDocumentResolution both are overwritten by
     * initJob, while the one at index 2 of mJobIn is sent as declared.
     */
    private static final int ARG = 2;
    private final static double COLOR_CHANNEL = 3;


    /**
     * PDLLabelJpegBuilder Constructor
     */
    protected PDLLabelJpegBuilder(Printer device, Callback callback) {
        super(device, callback);
    }

    /**
     * Emits blocks strictly in stream order: job start, pages, the optional duplex padding page,
     * copy repeats, job end, then the cancel block. An unreadable file or a cancellation throws
     * IOException; blocks already delivered stay with the callback.
     */
    @Override
    protected void buildDataBlocksInternal(Printer device, PrintParameters parameters, List<File> srcFiles, File cacheDir,
            PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        // One command object per job, so its templates start from their declared values and its
        // page counter starts at zero. jobStart must run before the first pageStart because it
        // sets the job-wide fields.
        final BrotherJpegCommand command = new BrotherJpegCommand(device, parameters);

        // Keeps the built page blocks so extra copies can resend the same byte arrays without
        // rebuilding pages.
        List<PrintDataBlock> pageBlocks = new ArrayList<PrintDataBlock>();
        // job start block
        callback.OnDataBlockCreated(new PrintDataBlockJob(command.jobStart(), false));


        // Gives each file an equal slice of progress; for example, three files get 33 each,
        // starting at 0, 33 and 66. An empty list throws ArithmeticException here, after the job
        // start block has already been sent.
        int progressPerFile = 100 / srcFiles.size();
        // The final page's geometry is remembered so a padding page can match it.
        int lastPageWidth = 0, lastPageHeight = 0, lastPageDPI = 0;

        for (int i = 0; i < srcFiles.size(); i++) {
            final Tool.ValueCoordinator coordinator =
                    new Tool.ValueCoordinator(100, progressPerFile * i, progressPerFile);
            File srcFile = srcFiles.get(i);

            // Checking file status
            if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
                // A missing, non-regular or unreadable file aborts the whole job instead of
                // skipping that page.
                throw new IOException("jLpr Error opening print file");
            }
            // Cancellation is checked between files and at several points inside page creation,
            // and each time it surfaces as IOException.
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }

            // Progress is reported at 25, 50 and 100 within this file's slice, mapped by the
            // coordinator.
            notifyCreationProgress(coordinator.coordinateValueInRange(25));
            // i is the zero-based page index, and its parity drives the duplex rotation choices.
            PrintableData printableData = createPrintableData(device, parameters, srcFile, i, cacheDir);

            // page block（必ず1ページにつき1ブロック詰める）
            notifyCreationProgress(coordinator.coordinateValueInRange(50));
            // pageStart advances the command object's page counter, so page blocks must be built
            // in print order for the duplex side byte to alternate correctly.
            PrintDataBlockPage pageBlock = new PrintDataBlockPage(command.pageStart(printableData.mWidth, printableData.mHeight, printableData.mDpi), command.pageEnd(), printableData.mDataPath);

            pageBlocks.add(pageBlock);
            callback.OnDataBlockCreated(pageBlock);
            lastPageDPI = printableData.mDpi;
            lastPageWidth = printableData.mWidth;
            lastPageHeight = printableData.mHeight;
            notifyCreationProgress(coordinator.coordinateValueInRange(100));
        }

        // With duplex on and an odd file count, a blank page with the last page's size and DPI is
        // appended; for example, three files become four pages. It joins pageBlocks, so copies
        // repeat it too.
        if (parameters.duplex != Duplex.Simplex && srcFiles.size() % 2 == 1) {
            File whiteProcessedImage = PrintImageUtil.createWhiteJpegFile(lastPageWidth, lastPageHeight, cacheDir);
            // The blank JPEG gets the same chunk headers as real pages.
            File whiteCommandImage = makeCommandJpegFile(whiteProcessedImage, cacheDir);
            PrintDataBlockPage pageBlock = new PrintDataBlockPage(command.pageStart(lastPageWidth, lastPageHeight, lastPageDPI), command.pageEnd(), whiteCommandImage);
            callback.OnDataBlockCreated(pageBlock);
            pageBlocks.add(pageBlock);
        }

        // page copy block（コレクトプリント干渉）
        int calculatedPageBlocksSize = pageBlocks.size();
        // Extra copies are replayed from the stored blocks. For example, copyCount 3 runs i = 1
        // and 2, sending copySeparate(2) and copySeparate(3) before each repeat. A copyCount of 0
        // or 1 sends no repeats.
        for (int i = 1; i < parameters.copyCount; i++) {
            // Copy separators go out only for sorter or auto output trays, and copySeparate
            // returns an empty array for printers outside the common-PDL kinds.
            if (parameters.paperEjectionTray == PaperEjectionTray.Auto_Output || parameters.paperEjectionTray == PaperEjectionTray.Mx_Sorter) {
                callback.OnDataBlockCreated(new PrintDataBlockCopySeparate(command.copySeparate(i + 1)));
            }
            for (int j = 0; j < calculatedPageBlocksSize; j++) {
                callback.OnDataBlockCreated(pageBlocks.get(j));
            }
        }

        // job end block
        callback.OnDataBlockCreated(new PrintDataBlockJob(command.jobEnd(), false));
        // The cancel block carries the same bytes as the job end command but goes through its own
        // callback.
        callback.OnCancelBlockCreated(new PrintDataBlockCancel(command.jobCancel(), true));
    }

    /**
     * Returns the chunk-wrapped JPEG plus the pixel size and DPI that pageStart must announce.
     * Width and height are read after rotation, so a 90 or 270 degree turn swaps them.
     */
    private PrintableData createPrintableData(Printer device, PrintParameters parameters, File pageFile, int pageNumber, File cacheDir)
            throws IOException, OutOfMemoryException {

        PrintableData printableData = new PrintableData();
        int targetPageWidth = 0;
        int targetPageHeight = 0;
        // The larger resolution axis is used for both directions; for example, 300 by 600 gives
        // 600.
        int pageDPI = Math.max(parameters.resolution.width,parameters.resolution.height);
        MediaSize mediaSize = parameters.paperSize;
        // printableArea width and height times pageDPI give the target bitmap size. It is
        // truncated to int for createPrintableBitmap and kept as a double for the memory check.
        PrintMargin.PrintableArea printableArea = parameters.margin.getPrintableArea(mediaSize, device.modelType);
        double estimatedPrintAreaWidth = (printableArea.width) * pageDPI;
        double estimatedPrintAreaHeight = (printableArea.height) * pageDPI;

        File checkJpegFile;
        Bitmap printableBitmap = null;

        // Create Bitmap
        PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(pageFile.getPath(), parameters);
        // Undecodable input is reported as an IOException without a message.
        if(decodedBitmap == null || decodedBitmap.bitmap == null){
            throw new IOException();
        }
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }
        Bitmap labelBitmap = decodedBitmap.bitmap;
        // Parameters are changed in place before PrintImageParameters is built from them below,
        // so this order must stay.
        if (decodedBitmap.needRescalingToAdjust()) {
            decodedBitmap.updatePrintParametersWithDecodedInformation(parameters);
        }

        PrintImageUtil.PrintImageParameters printImageParameters = new PrintImageUtil.PrintImageParameters(parameters);

        // Fits the decoded image to the target area. The source bitmap is recycled right after, so
        // labelBitmap must not be used past this point.
        printableBitmap = PrintImageUtil.createPrintableBitmap(labelBitmap, (int) estimatedPrintAreaWidth, (int) estimatedPrintAreaHeight, printImageParameters);
        if (!labelBitmap.isRecycled()) {
            labelBitmap.recycle();
        }
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }

        // Destination of the final JPEG on the normal path; the fallback path may replace it with
        // a new temp file.
        checkJpegFile = File.createTempFile("temp", ".jpq", cacheDir);

        try {
            // Update image size by rotating for JPEG-Family printer
            if (device.printerPDL == PrinterPDL.Jpeg_BHS13) {
                // For these sizes on Jpeg_BHS13 the page turns a quarter. It uses 90 degrees,
                // except odd-index pages under short-edge duplex, which use 270; for example,
                // indexes 0, 1 and 2 give 90, 270 and 90.
                if (mediaSize == MediaSize.A4 || mediaSize == MediaSize.Letter || mediaSize == MediaSize.B5 || mediaSize == MediaSize.JISB5) {
                    if (parameters.duplex == Duplex.FlipOnShortEdge) {
                        if (pageNumber % 2 != 0) {
                            printableBitmap = PrintImageUtil.rotateBitmap(printableBitmap, 270);
                        } else {
                            printableBitmap = PrintImageUtil.rotateBitmap(printableBitmap, 90);
                        }
                    } else {
                        printableBitmap = PrintImageUtil.rotateBitmap(printableBitmap, 90);
                    }
                } else if (mediaSize == MediaSize.A5 || mediaSize == MediaSize.A6) {
                    // A5 and A6 keep their orientation, except odd-index pages under long-edge
                    // duplex, which turn 180 degrees.
                    if (parameters.duplex == Duplex.FlipOnLongEdge) {
                        if (pageNumber % 2 != 0) {
                            printableBitmap = PrintImageUtil.rotateBitmap(printableBitmap, 180);
                        }
                    }
                }
            } else if (device.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                // On the manual page flip PDL, only odd-index pages under short-edge duplex turn
                // 180 degrees; PDLs not named in this chain get no rotation.
                if (parameters.duplex == Duplex.FlipOnShortEdge) {
                    if (pageNumber % 2 != 0) {
                        printableBitmap = PrintImageUtil.rotateBitmap(printableBitmap, 180);
                    }
                }
            }
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }

            // Read after rotation so the announced size matches the written image.
            targetPageWidth = printableBitmap.getWidth();
            targetPageHeight = printableBitmap.getHeight();

            FileOutputStream fos = new FileOutputStream(checkJpegFile);
            try {
                printableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Finally, Checking file status
            if (!checkJpegFile.exists() || !checkJpegFile.isFile() || !checkJpegFile.canRead()) {
                throw new IOException(
                        "jLpr Error opening print file");
            }
        } catch (OutOfMemoryException oome) {
            // Fall back to rotating the written JPEG file natively
            File intermediateJpeg = File.createTempFile("temp", ".jpq", cacheDir);
            // Writes the unrotated bitmap: the rotation that threw left printableBitmap unchanged,
            // so the native code rotates the file instead.
            FileOutputStream fos = new FileOutputStream(intermediateJpeg);
            try {
                printableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }

            if (device.printerPDL == PrinterPDL.Jpeg_BHS13) {
                if (mediaSize == MediaSize.A4 || mediaSize == MediaSize.Letter || mediaSize == MediaSize.B5 || mediaSize == MediaSize.JISB5) {
                    // Native rotation runs only if MemoryUtil accepts the area at three channels
                    // within the 32 MB budget; otherwise the original exception is rethrown.
                    if (MemoryUtil.mayProcessImage(estimatedPrintAreaWidth, estimatedPrintAreaHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                        checkJpegFile = File.createTempFile("temp", ".jpq", cacheDir);

                        if (parameters.duplex == Duplex.FlipOnShortEdge) {
                            if (pageNumber % 2 != 0) {
                                // Same angle choice as the bitmap path, read from intermediateJpeg
                                // and written into a fresh checkJpegFile.
                                NativePrintImageUtil.rotateImageFile(intermediateJpeg.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), checkJpegFile.getPath(), 270);
                            } else {
                                NativePrintImageUtil.rotateImageFile(intermediateJpeg.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), checkJpegFile.getPath(), 90);
                            }
                        } else {
                            NativePrintImageUtil.rotateImageFile(intermediateJpeg.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), checkJpegFile.getPath(), 90);
                        }

                        // printableBitmap is horizontal. Reverse the printableBitmap size.
                        targetPageWidth = printableBitmap.getHeight();
                        targetPageHeight = printableBitmap.getWidth();

                    } else {
                        throw oome;
                    }
                } else if (mediaSize == MediaSize.A5 || mediaSize == MediaSize.A6) {
                    if (MemoryUtil.mayProcessImage(estimatedPrintAreaWidth, estimatedPrintAreaHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                        checkJpegFile = File.createTempFile("temp", ".jpq", cacheDir);

                        if (parameters.duplex == Duplex.FlipOnLongEdge) {
                            if (pageNumber % 2 != 0) {
                                NativePrintImageUtil.rotateImageFile(intermediateJpeg.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), checkJpegFile.getPath(), 180);
                            }
                        }
                        // A 180 degree turn keeps width and height as they are.
                        targetPageWidth = printableBitmap.getWidth();
                        targetPageHeight = printableBitmap.getHeight();

                    }else{
                        throw oome;
                    }
                }
            } else if (device.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                if (MemoryUtil.mayProcessImage(estimatedPrintAreaWidth, estimatedPrintAreaHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                    if (parameters.duplex == Duplex.FlipOnShortEdge) {
                        if (pageNumber % 2 != 0) {
                            checkJpegFile = File.createTempFile("temp", ".jpq", cacheDir);
                            NativePrintImageUtil.rotateImageFile(intermediateJpeg.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), checkJpegFile.getPath(), 180);
                        }
                    }
                    targetPageWidth = printableBitmap.getWidth();
                    targetPageHeight = printableBitmap.getHeight();
                }else{
                    throw oome;
                }
            }
        } finally {
            // Recycles whichever bitmap printableBitmap refers to last, on success or failure.
            if (printableBitmap != null) {
                printableBitmap.recycle();
            }
        }

        File commandIncludeJpegfile = null;
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }

        // The wrapped file, not the plain JPEG, is what the page block streams.
        commandIncludeJpegfile = makeCommandJpegFile(checkJpegFile, cacheDir);

        // Set printableData
        printableData.mDataPath = commandIncludeJpegfile;
        // mDpi is the larger resolution axis, and the size is taken after rotation.
        printableData.mDpi = pageDPI;
        printableData.mWidth = targetPageWidth;
        printableData.mHeight = targetPageHeight;

        return printableData;
    }

    /**
     * Make printable PDL JPEG file. Insert header information before each chunk of the jpeg file.
     */
    private File makeCommandJpegFile(File jpegFile, File cacheDir) throws IOException {
        File commandJpegFile = null;

        // Copies the JPEG in reads of up to 4096 bytes, each preceded by a header of 'G', the
        // length's low byte, its high byte, then zero. A 10000-byte file yields chunks of 4096,
        // 4096 and 1808; the last is headed by 16 and 7, since 1808 = 7*256 + 16. An empty input
        // gives an empty output file.
        byte[] data = new byte[4096];
        byte[] header = {'G', 0x00, 0, 0x00};

        // Add header to JPEG file
        int size;
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;

        try {
            commandJpegFile = File.createTempFile("temp", ".jpq", cacheDir);
            inputStream = new FileInputStream(jpegFile);
            outputStream = new FileOutputStream(commandJpegFile);

            while ((size = inputStream.read(data, 0, 4096)) > 0) {
                // Two bytes suffice because a chunk never exceeds 4096; for example, 4096 is
                // written as 0 and 16.
                header[1] = (byte) (size % 256);
                header[2] = (byte) (size / 256);
                // The length counts only the data bytes that follow, not the header itself.
                outputStream.write(header, 0, 4);
                outputStream.write(data, 0, size);
                outputStream.flush();
            }

        } finally {
            // Close failures are printed and swallowed so the created file is still returned,
            // while a failure during copying propagates.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return commandJpegFile;
    }


    /**
     * Builds command bytes from mutable templates that jobStart and pageStart patch in place. An
     * instance therefore belongs to one job, and its order matters: jobStart first, then one
     * pageStart per page in print order.
     */
    public static class BrotherJpegCommand {

        /**
         * Size of the zero-filled separator that jobStart places before the job header and that
         * jobEnd appends for the JPEG-command PDLs.
         */
        private static final int JPEG_COMMAND_SEPARATORSIZE = 4096;
        /**
         * initJob sets index 4 per PDL; the other bytes are sent as declared.
         */
        private byte[] mJobIn = {0x1B, 0x7C, ARG, 0x00, 0x0B};
        private byte[] mPrinterInit = {0x1B, 0x40};
        /**
         * initJob sets indexes 1 and 2 from the PDL kind.
         */
        private byte[] mDocumentResolution = {0x52, ARG, ARG};
        private byte[] mInputResolution = {0x71, 0x01, 0x01};
        /**
         * pageStart replaces indexes 1 to 4 through initPage before sending, so the declared
         * values never reach the output.
         */
        private byte[] mInputImagePixel = {0x70, 0x12, 0x34, 0x56, 0x78};
        private byte[] mSetColor = {0x49, 0x31};
        private byte[] mPrintDirection = {0x44, 0x00};
        private byte[] mPaperThickness = {0x4E, 0x04, 0x00};
        private byte[] mPaperKind = {0x4E, 0x05, 0x00};
        private byte[] mTray = {0x54, 0x03};
        private byte[] mPaperSize = {0x73, 0x01};
        /**
         * initJob zeroes bytes 1 to 8, so only the first declared byte survives once jobStart has
         * run.
         */
        private byte[] mPaperMargin = {0x53, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00};
        private byte[] mColorMatching = {0x68, 0x00};
        private byte[] mYokomePaper = {0x79, 0x00};
        private byte[] mDuplex = {0x32, 0x52, 0x01};
        private byte[] mDuplexOrientation = {0x32, 0x54, 0x00};
        private byte[] mVerticalPosition = {0x59, 0x00, 0x00};
        private byte[] mHorizontalPosition = {0x58, 0x00, 0x00};
        private byte[] mLabelPrintQuality = { 0x55, 0x54, 0x04, 0x00, 0x00, 0x01, 0x00, 0x52 };
        /**
         * Same layout as a chunk header from makeCommandJpegFile with zero length, differing only
         * in the fourth byte.
         */
        private byte[] mPageEnd = {'G', 0x00, 0x00, (byte) 0xFF};
        /**
         * Null until initJob runs, so jobStart must precede jobEnd and copySeparate.
         */
        private byte[] mJobSeparator;

        private Printer mPrinter;
        private PrintParameters mParameters;

        // default page index is 0 for first page.
        private int mPageIndex = 0;

        public BrotherJpegCommand(Printer device, PrintParameters parameters) {
            super();
            mPrinter = device;
            mParameters = parameters;
        }

        /**
         * Order is the optional PJL header, 4096 zero bytes, the job header, then printer init.
         */
        public byte[] jobStart() throws UnsupportedEncodingException {
            initJob();
            ShortByteArray command = new ShortByteArray();
            // isBrjpc and isJpegCommand test disjoint PDL sets, so this holds exactly for the two
            // common-PDL kinds.
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter) ) {
                command.put(BrJPCPJL.jobStart(mParameters, mPrinter));
            }
            command.put(mJobSeparator);
            command.put(mJobIn);
            command.put(mPrinterInit);
            return command.toArray();
        }

        /**
         * Printer init, then a closing separator for JPEG-command PDLs or the PJL end sequence for
         * common-PDL ones. Any other PDL gets only the init bytes.
         */
        public byte[] jobEnd() throws UnsupportedEncodingException {
            ShortByteArray command = new ShortByteArray();
            command.put(mPrinterInit);
            if (isJpegCommand(mPrinter)) {
                command.put(mJobSeparator);
            } else if (isBrjpc(mPrinter)) {
                command.put(BrJPCPJL.jobEnd());
            }
            return command.toArray();
        }

        public byte[] copySeparate(int index) throws UnsupportedEncodingException {
            ShortByteArray command = new ShortByteArray();
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter)) {
                byte[] copySeparateCommand = BrJPCPJL.copySeparate(index);
                command.put(mPrinterInit);
                command.put(copySeparateCommand);
                command.put(mJobSeparator);
                command.put(mJobIn);
                command.put(mPrinterInit);
            }
            return command.toArray();
        }

        /**
         * initPage runs first so the size, resolution and duplex side bytes describe this page,
         * and each call advances the page counter.
         */
        public byte[] pageStart(int w, int h, int dpi) throws UnsupportedEncodingException {
            initPage(w, h, dpi);
            ShortByteArray command = new ShortByteArray();
            command.put(mJobIn);
            command.put(mDocumentResolution);
            command.put(mInputResolution);
            command.put(mInputImagePixel);
            command.put(mSetColor);
            command.put(mPrintDirection);
            // Paper thickness is left out for common-PDL printers.
            if (!isBrjpc(mPrinter)) {
                command.put(mPaperThickness);
            }
            command.put(mPaperKind);
            command.put(mTray);
            command.put(mPaperSize);
            command.put(mPaperMargin);
            command.put(mColorMatching);
            command.put(mYokomePaper);

            // Duplex bytes go out when duplex is on and the PDL is either outside the JPEG-command
            // set or is Jpeg_BHS13. The orientation byte is added only for auto page flip.
            if ((!isJpegCommand(mPrinter) || mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) && mParameters.duplex != Duplex.Simplex) {
                command.put(mDuplex);
                if (mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                    command.put(mDuplexOrientation);
                }
            }

            command.put(mVerticalPosition);
            command.put(mHorizontalPosition);
            command.put(mLabelPrintQuality);

            return command.toArray();
        }

        /**
         * These four PDLs get the trailing separator in jobEnd and, except Jpeg_BHS13, no duplex
         * bytes in pageStart.
         */
        public static boolean isJpegCommand(Printer device) {
            return device.printerPDL == PrinterPDL.Jpeg_BH11 || device.printerPDL == PrinterPDL.Jpeg_BHmini11 || device.printerPDL == PrinterPDL.Jpeg_BH9 || device.printerPDL == PrinterPDL.Jpeg_BHS13;
        }

        /**
         * These two kinds get the PJL wrapper and their own branch of template values in initJob.
         */
        public static boolean isBrjpc(Printer device) {
            return device.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip || device.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip;
        }

        /**
         * equals is called on the constant, so a null model or paper size gives false.
         */
        private static boolean isBHS15A5(Printer device, PrintParameters parameters) {
            return DeviceModelType.BHS15.equals(device.deviceModel) && MediaSize.A5.equals(parameters.paperSize);
        }

        public byte[] pageEnd() throws UnsupportedEncodingException {
            ShortByteArray command = new ShortByteArray();
            command.put(mPageEnd);
            return command.toArray();
        }

        /**
         * Sends exactly the jobEnd bytes, so it also depends on jobStart having run.
         */
        public byte[] jobCancel() throws UnsupportedEncodingException {
            ShortByteArray command = new ShortByteArray();
            command.put(jobEnd());
            return command.toArray();
        }

        /**
         * Calls pageStart, so it advances the page counter like a real page.
         */
        public byte[] lastEmptyPage(int w, int h, int dpi) throws UnsupportedEncodingException {
            ShortByteArray command = new ShortByteArray();
            command.put(pageStart(w, h, dpi));
            command.put(pageEnd());
            return command.toArray();
        }

        /**
         * Sets the job-wide fields from the PDL kind and parameters; a value no case matches keeps
         * whatever the template already held.
         */
        private void initJob() {
            switch (mPrinter.printerPDL){
                case Jpeg_BHmini11:
                case Jpeg_BH11:
                    mJobIn[4] = 12; // 0x0C
                    break;
                case Jpeg_BHS13:
                    mJobIn[4] = 13; // 0x0D
                    break;
                case BrotherCommonPDL_ManualPageFlip:
                case BrotherCommonPDL_AutoPageFlip:
                    mJobIn[4] = (byte)0xF0;
                    break;
                default:
                    mJobIn[4] = 11; // 0x0B
                    break;
            }

            // The branches differ in resolution bytes. Only the common-PDL branch sets print
            // direction and label quality, and it sets the color byte in every case.
            if(mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip || mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                mDocumentResolution[1] = (byte)0xF0;
                mDocumentResolution[2] = (byte)0xF0;
                switch (mParameters.mediaType) {
                    case PhotographicCDLabel:
                    case Photographic:
                        //glossy
                        mPaperKind[2] = 0x0E;
                        break;
                    default:
                        // regular
                        mPaperKind[2] = 0x0D;
                        break;
                }
                switch (mParameters.cdLabelPrintQuality) {
                    case SlowDryPrint:
                        mLabelPrintQuality[4] = 1;
                        mLabelPrintQuality[7] = 0x51;
                        break;
                    default:
                        mLabelPrintQuality[4] = 0;
                        mLabelPrintQuality[7] = 0x52;
                        break;
                }
                mPrintDirection[1] = (byte)0xF0;
                if (mParameters.color == ColorProcessing.BlackAndWhite) {
                    mSetColor[1] = (byte)0xF0;
                } else {
                    mSetColor[1] = (byte)0xF1;
                }
            }
            else {
                mDocumentResolution[1] = 0x03;
                mDocumentResolution[2] = 0x04;
                switch (mParameters.mediaType) {
                    case PhotographicCDLabel:
                    case Photographic:
                        //glossy
                        mPaperKind[2] = 0x0E;
                        break;
                    default:
                        // regular
                        mPaperKind[2] = 0x0D;
                        break;
                }
                // Here the color byte changes only for black and white; any other mode keeps the
                // declared value.
                if (mParameters.color == ColorProcessing.BlackAndWhite) {
                    mSetColor[1] = 0x30;
                }
            }

            // Jpeg_BHS13 has its own codes for Letter, A4, B5 and JISB5. B4 and JISB4 share one
            // code, as do B5 and JISB5, and unlisted sizes keep the declared code.
            switch (mParameters.paperSize) {
                case Index4x6:
                    mPaperSize[1] = (byte)20;
                    break;
                case PhotoL:
                    mPaperSize[1] = (byte)24;
                    break;
                case Letter:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = (byte)43;
                    } else {
                        mPaperSize[1] = 0x00;
                    }
                    break;
                case A4:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = (byte)42;
                    } else {
                        mPaperSize[1] = 0x01;
                    }
                    break;
                case Legal:
                    mPaperSize[1] = (byte)2;
                    break;
                case A3:
                    mPaperSize[1] = (byte)30;
                    break;
                case Ledger:
                    mPaperSize[1] = (byte)29;
                    break;
                case JISB4:
                    mPaperSize[1] = (byte)31;
                    break;
                case B4:
                    mPaperSize[1] = (byte)31;
                    break;
                case Hagaki:
                    mPaperSize[1] = (byte)17;
                    break;
                case JISB5:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = (byte)45;
                    } else {
                        mPaperSize[1] = 0x04;
                    }
                    break;
                case B5:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = (byte)45;
                    } else {
                        mPaperSize[1] = 0x04;
                    }
                    break;
                case A5:
                    mPaperSize[1] = (byte)7;
                    break;
                case A6:
                    mPaperSize[1] = (byte)11;
                    break;
                case B6:
                    mPaperSize[1] = (byte)8;
                    break;
                case Photo2L:
                    mPaperSize[1] = (byte)25;
                    break;
                case CDLabel:
                    mPaperSize[1] = (byte)36;
                    break;
                default:
                    break;
            }

            mPaperMargin[1] = 0x00;
            mPaperMargin[2] = 0x00;
            mPaperMargin[3] = 0x00;
            mPaperMargin[4] = 0x00;
            mPaperMargin[5] = 0x00;
            mPaperMargin[6] = 0x00;
            mPaperMargin[7] = 0x00;
            mPaperMargin[8] = 0x00;

            // Only SlowDryPrint and CopyQuality change the byte, and other values leave it as
            // declared. A null colorMatching throws NullPointerException at this switch.
            switch (mParameters.colorMatching) {
                case SlowDryPrint:
                    mColorMatching[1] = 0x01;
                    break;
                case CopyQuality:
                    mColorMatching[1] = 0x08;
                    break;

                default:
                    // nothing to do
                    break;
            }


            // BHS15 with A5 inverts the long/short mapping, the same inversion used for the PJL
            // BINDING in BrJPCPJL.jobStart. Simplex keeps 0.
            if (mParameters.duplex == Duplex.FlipOnLongEdge) {
                mDuplexOrientation[2] = isBHS15A5(mPrinter, mParameters) ? (byte)1 : (byte)0;
            }
            else if (mParameters.duplex == Duplex.FlipOnShortEdge) {
                mDuplexOrientation[2] = isBHS15A5(mPrinter, mParameters) ? (byte)0 : (byte)1;
            }

            // The zero-filled separator is rebuilt on each jobStart.
            mJobSeparator = new byte[JPEG_COMMAND_SEPARATORSIZE];
            Arrays.fill(mJobSeparator, (byte) 0);
        }


        /**
         * Writes width and height as little-endian 16-bit values; for example, w = 2480 gives 176
         * and 9, since 2480 = 9*256 + 176. Only values up to 65535 fit.
         */
        private void initPage(int w, int h, int dpi) {

            mInputImagePixel[1] = (byte) (w % 256);
            mInputImagePixel[2] = (byte) (w / 256);
            mInputImagePixel[3] = (byte) (h % 256);
            mInputImagePixel[4] = (byte) (h / 256);

            // Only 300, 600 and 1200 DPI have codes; any other value sends zeros in both bytes.
            switch (dpi) {
                case 300 :
                    mInputResolution[1] = 1;
                    mInputResolution[2] = 1;
                    break;
                case 600 :
                    mInputResolution[1] = 2;
                    mInputResolution[2] = 2;
                    break;
                case 1200:
                    mInputResolution[1] = 3;
                    mInputResolution[2] = 3;
                    break;
                default:
                    mInputResolution[1] = 0;
                    mInputResolution[2] = 0;
                    break;
            }

            // The side byte alternates by call count: the first, third and later odd calls get
            // 0x01, and the even calls get 0x02. Simplex leaves the declared byte.
            if (mParameters.duplex != Duplex.Simplex) {
                if(mPageIndex % 2 == 0) {
                    mDuplex[2] = 0x01;
                } else {
                    mDuplex[2] = 0x02;
                }
            }
            // Counts every pageStart, including the duplex padding page and lastEmptyPage.
            mPageIndex++;
        }

        /**
         * Format strings use "\n" rather than %n so lines end in LF on any platform, which is what
         * the suppressed warning flags.
         */
        @SuppressFBWarnings(justification = "because PDL format", value = "VA_FORMAT_STRING_USES_NEWLINE")
        static class BrJPCPJL {

            private BrJPCPJL() {
            }

            /**
             * The universal exit escape, followed by the PJL header and the JOB command, opens the
             * job.
             */
            private static final String PJL_JOB_START = "\u001b%-12345X@PJL\n" + "@PJL JOB\n";
            private static final String PJL_JOB_PARAM = "@PJL SET RENDERMODE=%s\n" + "@PJL SET MEDIATYPE=%s\n" + "@PJL SET COPIES=1\n"
                    + "@PJL SET ORIENTATION=PORTRAIT\n" + "@PJL SET DUPLEX=%s\n" + "@PJL SET PRINTQUALITY=NORMAL\n"
                    + "@PJL SET DATAOUTPUTDESTINATION=%s\n" + "@PJL SET FUNCTYPE=IPRINT\n" + "@PJL SET SOURCETRAY=%s\n"
                    + "%s"
                    + "%s"
                    + "%s"
            ;

            private static final String PJL_SET_PAPER = "@PJL SET PAPER=%s\n";
            private static final String PJL_COPY_START = "@PJL SET COPY=1\n" + "@PJL ENTER LANGUAGE=BRJPC\n";
            /**
             * Exit escape, end-of-job command, then exit escape again closes the PJL job.
             */
            private static final String PJL_JOB_END = "\u001b%-12345X" + "@PJL EOJ\n" + "\u001b%-12345X";

            private static final String PJL_COPY_SEPARATE_PRE = "\u001b%-12345X"+ "@PJL\n";
            /**
             * copySeparate formats %d with Locale.US so the copy number is written in ASCII
             * digits.
             */
            private static final String PJL_COPY_SEPARATE = "@PJL SET COPY=%d\n" + "@PJL ENTER LANGUAGE=BRJPC\n";

            static byte[] jobStart(PrintParameters parameters, Printer device) throws UnsupportedEncodingException {

                // Any color setting other than FullColor, not only black and white, selects
                // grayscale with color adaptation off.
                String renderMode = "COLOR" + "\n" + "@PJL SET COLORADAPT=ON";
                String duplex = "OFF";
                String paperType = "REGULAR";
                String brJpcStart = "@PJL ENTER LANGUAGE=BRJPC\n";
                if(parameters.color != ColorProcessing.FullColor) {
                    renderMode = "GRAYSCALE" + "\n" + "@PJL SET COLORADAPT=OFF";
                }

                String dataOutputDestination;
                // COPY is chosen only for CopyQuality; null or any other value gives PRINT.
                if (parameters.colorMatching == null || parameters.colorMatching != PrintColorMatching.CopyQuality) {
                    dataOutputDestination = "PRINT";
                } else {
                    dataOutputDestination = "COPY";
                }

                // Duplex adds a BINDING line, and for BHS15 on A5 the edge name is swapped; for
                // example, FlipOnLongEdge sends SHORTEDGE. Simplex stays OFF with no binding line.
                if (parameters.duplex == Duplex.FlipOnLongEdge) {
                    duplex = "ON" + "\n" + "@PJL SET BINDING=" + (BrotherJpegCommand.isBHS15A5(device, parameters) ? "SHORTEDGE" : "LONGEDGE");
                }
                else if (parameters.duplex == Duplex.FlipOnShortEdge) {
                    duplex = "ON" + "\n" + "@PJL SET BINDING=" + (BrotherJpegCommand.isBHS15A5(device, parameters) ? "LONGEDGE" : "SHORTEDGE");
                }

                // Only Photographic maps to GLOSSY and InkjetPaper to THICK2; every other media
                // type stays REGULAR.
                if (parameters.mediaType == PrintMediaType.Photographic) {
                    paperType = "GLOSSY";
                } else if (parameters.mediaType == PrintMediaType.InkjetPaper) {
                    paperType = "THICK2";
                }

                // Sorter and auto output prefix the language entry with COPY=1, in line with the
                // COPY=n lines that copySeparate sends for later copies.
                if (PaperEjectionTray.Mx_Sorter.equals(parameters.paperEjectionTray)
                        || PaperEjectionTray.Auto_Output.equals(parameters.paperEjectionTray)) {
                    brJpcStart = PJL_COPY_START;
                }

                String paperfeedingTray = parameters.paperFeedingTray.brpclCommand;
                String avoidMailboxFull = parameters.useStdTrayWhenFull ? "@PJL SET AVOIDMAILBOXFULL=ON\n" : "";
                String paperEjectionTray = "";
                // An Unknown tray leaves out the OUTBIN line entirely.
                if (parameters.paperEjectionTray != PaperEjectionTray.Unknown) {
                    paperEjectionTray = "@PJL SET OUTBIN=" + parameters.paperEjectionTray.pclCommand + "\n";
                }

                return (PJL_JOB_START + String.format(PJL_JOB_PARAM, renderMode, paperType, duplex, dataOutputDestination, paperfeedingTray, avoidMailboxFull, paperEjectionTray, brJpcStart)).getBytes("UTF-8");
            }

            static byte[] jobEnd() throws UnsupportedEncodingException {
                return PJL_JOB_END.getBytes("UTF-8");
            }

            static byte[] copySeparate(int index) throws UnsupportedEncodingException {
                return (PJL_COPY_SEPARATE_PRE + String.format(Locale.US, PJL_COPY_SEPARATE, index)).getBytes("UTF-8");
            }
        }
    }
}
