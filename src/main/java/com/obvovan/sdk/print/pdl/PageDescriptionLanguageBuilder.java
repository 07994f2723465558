package com.obvovan.sdk.print.pdl;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Turns page images into the data blocks of a print job in the printer's page description
 * language. The blocks are handed over in the order they are sent.
 */
public abstract class PageDescriptionLanguageBuilder {

    private final Printer mPrinter;
    private final Callback mCallback;
    /**
     * volatile, so that a cancel() from another thread is seen by the building thread.
     */
    private volatile boolean mCanceled = false;

    protected PageDescriptionLanguageBuilder(Printer device, Callback callback) {
        mPrinter = device;
        mCallback = callback;
    }

    /**
     * The builder for the printer's PDL: PCL and PostScript have their own, the JPEG family
     * shares PDLLabelJpegBuilder.
     */
    public static PageDescriptionLanguageBuilder create(Printer device, Callback callback) {
        if (device.printerPDL == PrinterPDL.PCL_BrotherMonochrome) {
            return new PDLPclBuilder(device, callback);
        } else if (device.printerPDL == PrinterPDL.PostScript) {
            return new PDLPostScriptBuilder(device, callback);
        }
        // Every other PDL value falls through to this builder.
        return new PDLLabelJpegBuilder(device, callback);
    }

    public void buildDataBlocks(PrintParameters parameters, List<File> srcFiles, File cacheDir,
            PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        buildDataBlocksInternal(mPrinter, parameters, srcFiles, cacheDir, callback);
    }

    /**
     * Building stops at its next check.
     */
    public void cancel() {
        // Only sets the flag. The running build stops at its next isCanceled() check and may still
        // hand over blocks until then.
        mCanceled = true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    protected void notifyCreationProgress(int progress) {
        // With no callback, progress is dropped.
        if (mCallback != null) {
            mCallback.onUpdateProcessProgress(progress);
        }
    }

    protected abstract void buildDataBlocksInternal(Printer device, PrintParameters parameters, List<File> srcFiles,
            File cacheDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException;

    /**
     * Blocks arrive in sending order. The same block instance can arrive several times, once per
     * copy, so writeTo must give the same bytes each time.
     */
    public interface PrintDataBlockCreateCallback {
        void OnDataBlockCreated(PrintDataBlock block);

        void OnCancelBlockCreated(PrintDataBlockCancel block);
    }

    /**
     * Bytes sent as they are.
     */
    public static class PrintDataBlock {
        private final byte[] mData;

        /**
         * The array is kept as given, not copied.
         */
        PrintDataBlock(byte[] data) {
            mData = data;
        }

        public void writeTo(OutputStream out) throws IOException {
            out.write(mData);
        }
    }

    public static class PrintDataBlockJob extends PrintDataBlock {
        /**
         * The flag is not read.
         */
        public PrintDataBlockJob(byte[] data, boolean flag) {
            super(data);
        }
    }

    public static class PrintDataBlockCopySeparate extends PrintDataBlock {
        public PrintDataBlockCopySeparate(byte[] data) {
            super(data);
        }
    }

    /**
     * Sent in place of the rest of the job when the job is cancelled.
     */
    public static class PrintDataBlockCancel extends PrintDataBlock {
        /**
         * The flag is not read.
         */
        public PrintDataBlockCancel(byte[] data, boolean flag) {
            super(data);
        }
    }

    /**
     * The page start bytes, the page data file, then the page end bytes.
     */
    public static class PrintDataBlockPage extends PrintDataBlock {
        private final byte[] mEnd;
        private final File mFile;

        /**
         * The start bytes are the superclass data, so they are written first.
         */
        public PrintDataBlockPage(byte[] start, byte[] end, File data) {
            super(start);
            mEnd = end;
            mFile = data;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            super.writeTo(out);
            // The file is streamed on every call. It must exist until the block has been written
            // for the last time.
            Files.copy(mFile.toPath(), out);
            out.write(mEnd);
        }
    }

    /**
     * One page's data file with its size in pixels and its resolution.
     */
    static class PrintableData {
        int mWidth;
        int mHeight;
        int mDpi;
        File mDataPath;
    }
}
