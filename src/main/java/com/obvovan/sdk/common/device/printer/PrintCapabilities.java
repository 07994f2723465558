/*
 * Held in Printer.capabilities and saved with the device. Every list starts null until whoever
 * builds the object fills it in, so readers must allow for a null field.
 */
package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The values a printer accepts for each print parameter.
 */
public class PrintCapabilities implements Serializable {
    /**
     * Kept fixed so that devices saved earlier can still be read back after the class changes.
     */
    private static final long serialVersionUID = 1L;

    public List<MediaSize> paperSizes;
    public List<PrintMediaType> mediaTypes;
    public List<ColorProcessing> colorTypes;
    public List<Duplex> duplices;
    public List<PrintQuality> qualities;
    public List<Resolution> resolutions;
    public List<PrintMargin> margins;
    public List<PrintColorMatching> colorMatchings;
    public List<PrintOrientation> orientations;
    public List<PrintScale> scales;
    public List<ContentType> printableContents;
    public int maxCopyCount;
    /**
     * Output resolution per media type and quality; null or empty when the printer reports none.
     */
    public Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions;
    public List<PaperFeedingTray> paperFeedingTrays;
    public List<PaperEjectionTray> paperEjectionTray;
    /**
     * Starts true, so landscape paper sizes are assumed unless a builder clears the flag.
     */
    public boolean haveLandscapePaperSizes = true;

    public PrintCapabilities() {
    }
}
