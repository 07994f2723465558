package com.obvovan.sdk.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder.PrintDataBlock;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder.PrintDataBlockCancel;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder.PrintDataBlockCreateCallback;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder.PrintDataBlockPage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the given page images with the given parameters on the printer of the connector it is
 * submitted to. The label and mobile printer jobs extend it with their own bind and commit.
 */
public class PrintJob extends Job {
    private static final String TAG = "PrintJob";
    /**
     * The raw printing port, where the data blocks are written as built.
     */
    private static final int PORT = 9100;
    /**
     * An unreachable printer fails after at most 10 s and is reported as a connection failure.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    protected final PrintParameters mPrintParameters;
    protected final Context mJobContext;
    protected final List<File> mFiles;
    protected final Callback mCallback;
    protected IConnector mConnector;
    private PrintState mState;
    private PageDescriptionLanguageBuilder mBuilder;
    private volatile boolean mCanceled = false;

    public PrintJob(PrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        // Only the callback is not checked here.
        if (parameters == null || context == null || data == null) {
            throw new InvalidJobParametersException();
        }
        mPrintParameters = parameters;
        mJobContext = context;
        mFiles = data;
        mCallback = callback;
    }

    /**
     * The multifunction printer path: the connector must be a NetworkConnector whose device has a
     * printer; the builder for its page description language is made here.
     */
    @Override
    public boolean bind(IConnector connector) {
        mConnector = connector;
        // The connector is kept even when bind fails.
        if (!(connector instanceof NetworkConnector) || connector.getDevice().printer == null) {
            return false;
        }
        mBuilder = PageDescriptionLanguageBuilder.create(connector.getDevice().printer, mCallback);
        return true;
    }

    /**
     * Builds every data block of the job, then sends them in order to TCP port 9100 of the
     * connector's address. A cancel while sending sends the cancel block in place of the rest.
     */
    @Override
    public JobState commit() {
        final List<PrintDataBlock> blocks = new ArrayList<>();
        // A one-element array, because the anonymous callback can only write through a final
        // reference.
        final PrintDataBlock[] cancelBlock = new PrintDataBlock[1];
        File workFolder = null;
        try {
            // Each job gets its own new folder. The finally block deletes it whatever the outcome,
            // including after sending.
            workFolder = createCacheFolder(mJobContext.getCacheDir());
            mBuilder.buildDataBlocks(mPrintParameters, mFiles, workFolder, new PrintDataBlockCreateCallback() {
                @Override
                public void OnDataBlockCreated(PrintDataBlock block) {
                    blocks.add(block);
                }

                @Override
                public void OnCancelBlockCreated(PrintDataBlockCancel block) {
                    cancelBlock[0] = block;
                }
            });
            // Every block is built before the socket opens, so a build failure never leaves a
            // half-sent job on the printer.
            return send(blocks, cancelBlock[0]);
        } catch (IOException | OutOfMemoryException e) {
            Log.w(TAG, "building the job failed", e);
            // A build failure returns without calling updateStatus, unlike a connection failure in
            // send.
            return JobState.ErrorJob;
        } finally {
            if (workFolder != null) {
                clearFolder(workFolder);
            }
        }
    }

    private JobState send(List<PrintDataBlock> blocks, PrintDataBlock cancelBlock) {
        Job.ProgressInterpolator progress = new Job.ProgressInterpolator(mCallback);
        // try-with-resources closes the socket on every return path, including the cancel path.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress((String) mConnector.getConnectorIdentifier(), PORT), CONNECT_TIMEOUT_MS);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (PrintDataBlock block : blocks) {
                // Cancel is checked before each block, so a block already being written finishes
                // first. A cancel after the last block still ends in SuccessJob.
                if (mCanceled) {
                    // The cancel block is sent in place of the remaining blocks, ending the
                    // part-sent job on the printer.
                    cancelBlock.writeTo(out);
                    out.flush();
                    return JobState.ErrorJob;
                }
                block.writeTo(out);
                // Each block is flushed, so progress counts only data already handed to the
                // socket.
                out.flush();
                // Progress advances only on page blocks, not on header or other blocks.
                if (block instanceof PrintDataBlockPage) {
                    progress.onNotifyProcessAlive();
                }
            }
        } catch (IOException e) {
            // Any IOException counts as a connection failure: connect timeout, refused connection,
            // or a failed write.
            updateStatus(PrintState.ErrorPrintConnectionFailure);
            return JobState.ErrorJobConnectionFailure;
        }
        // Success is reported only after every block has been written and flushed.
        updateStatus(PrintState.Success);
        return JobState.SuccessJob;
    }

    /**
     * Stops building, or sending: then the cancel block ends the job on the printer.
     */
    @Override
    public void cancel() {
        // The flag is volatile, so the sending loop sees it before its next block.
        mCanceled = true;
        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }

    protected void updateStatus(PrintState state) {
        mState = state;
        Log.d(TAG, "status " + state);
    }

    /**
     * A printer error has set its status already; a page that could not be rendered sets it here,
     * out of memory keeping its own state.
     */
    protected void updateFailureStatus(Exception e) {
        if (!(e instanceof JobExecuteException)) {
            e.printStackTrace();
            updateStatus(e instanceof OutOfMemoryException ? PrintState.ErrorESOutOfMemory : PrintState.ErrorESNoDefine);
        }
    }

    /**
     * Whether the printer accepts every parameter of the job. A capability list the printer does
     * not report does not restrict.
     */
    protected boolean verify(PrintCapabilities capabilities, PrintParameters parameters) {
        // Each listed capability must contain the parameter. copyCount must lie between 1 and
        // maxCopyCount, e.g. 3 copies fail when maxCopyCount is 2.
        return accepts(capabilities.paperSizes, parameters.paperSize)
                && accepts(capabilities.mediaTypes, parameters.mediaType)
                && accepts(capabilities.colorTypes, parameters.color)
                && accepts(capabilities.duplices, parameters.duplex)
                && accepts(capabilities.qualities, parameters.quality)
                && accepts(capabilities.resolutions, parameters.resolution)
                && accepts(capabilities.margins, parameters.margin)
                && accepts(capabilities.orientations, parameters.orientation)
                && accepts(capabilities.scales, parameters.scale)
                && accepts(capabilities.printableContents, parameters.printContent)
                && accepts(capabilities.colorMatchings, parameters.colorMatching)
                && parameters.copyCount >= 1 && parameters.copyCount <= capabilities.maxCopyCount;
    }

    private static <T> boolean accepts(List<T> supported, T value) {
        // A null list means the printer did not report that capability, so any value passes.
        return supported == null || supported.contains(value);
    }

    /**
     * A new, empty work folder for this job under the given cache folder.
     */
    protected File createCacheFolder(File cacheDir) throws IOException {
        // createTempDirectory picks a new unique name starting with "job", so jobs sharing the
        // cache folder never clash.
        return Files.createTempDirectory(cacheDir.toPath(), "job").toFile();
    }

    /**
     * Deletes the folder with everything in it.
     */
    protected void clearFolder(File folder) {
        // listFiles gives null for a path that is not a folder or cannot be read. Only the final
        // delete is then tried.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are emptied first because a folder can only be deleted once it is
                    // empty.
                    clearFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        // Delete results are ignored, so a file that stays behind also leaves this folder in
        // place.
        folder.delete();
    }
}
