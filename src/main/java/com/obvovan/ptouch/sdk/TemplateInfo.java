package com.obvovan.ptouch.sdk;

import java.util.Date;

/**
 * Template Information
 */
public class TemplateInfo {

    /**
     * Key corresponding to the template stored in the printer
     */
    public final int key;

    /**
     * Template file size (bytes)
     */
    public final int fileSize;

    /**
     * Template checksum
     */
    public final int checksum;

    /**
     * Template file name
     */
    public final String fileName;

    /**
     * Data section last updated date/time
     */
    public final Date modifiedDate;

    public TemplateInfo(int key, int fileSize, int checksum, byte[] modifiedDateBytes, String fileName) {
        this.key = key;
        this.fileSize = fileSize;
        this.checksum = checksum;
        this.fileName = fileName;
        // The raw date bytes are converted once here and are not kept. fileName is stored as
        // passed, including null.
        this.modifiedDate = Printer.getDate(modifiedDateBytes);
    }
}
