package com.obvovan.sdk.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Prints the given page images with the given parameters on the printer of the connector it is
 * submitted to. The label and mobile printer jobs extend it with their own bind and commit.
 */
public class PrintJob extends Job {
    private static final String TAG = "PrintJob";

    protected final PrintParameters mPrintParameters;
    protected final Context mJobContext;
    protected final List<File> mFiles;
    protected final Callback mCallback;
    protected IConnector mConnector;
    private PrintState mState;

    public PrintJob(PrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        if (parameters == null || context == null || data == null) {
            throw new InvalidJobParametersException();
        }
        mPrintParameters = parameters;
        mJobContext = context;
        mFiles = data;
        mCallback = callback;
    }

    @Override
    public boolean bind(IConnector connector) {
        mConnector = connector;
        return connector != null;
    }

    /**
     * The multifunction printer path; it has not been written yet, so the job fails.
     */
    @Override
    public JobState commit() {
        updateStatus(PrintState.ErrorPrintNoSupportedParameter);
        return JobState.ErrorJob;
    }

    @Override
    public void cancel() {
    }

    protected void updateStatus(PrintState state) {
        mState = state;
        Log.d(TAG, "status " + state);
    }

    /**
     * Whether the printer accepts every parameter of the job. A capability list the printer does
     * not report does not restrict.
     */
    protected boolean verify(PrintCapabilities capabilities, PrintParameters parameters) {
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
        return supported == null || supported.contains(value);
    }

    /**
     * A new, empty work folder for this job under the given cache folder.
     */
    protected File createCacheFolder(File cacheDir) throws IOException {
        return Files.createTempDirectory(cacheDir.toPath(), "job").toFile();
    }

    /**
     * Deletes the folder with everything in it.
     */
    protected void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }
}
