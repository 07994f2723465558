package com.obvovan.printservice;

import android.os.Build;
import android.print.PrintAttributes;
import android.printservice.PrintJob;

/**
 * The settings of a print job, taken on the main thread when the job is queued, so that later
 * steps can read them from any thread.
 */
public class PrintJobSetting {

    private final PrintAttributes.MediaSize mediaSize;
    private final int colorMode;
    private final int duplexMode;

    public PrintJobSetting(PrintJob printJob) {
        PrintAttributes attributes = printJob.getInfo().getAttributes();
        mediaSize = attributes.getMediaSize();
        colorMode = attributes.getColorMode();
        duplexMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? attributes.getDuplexMode() : 0;
    }

    public PrintAttributes.MediaSize getMediaSize() {
        return mediaSize;
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getDuplexMode() {
        return duplexMode;
    }
}
