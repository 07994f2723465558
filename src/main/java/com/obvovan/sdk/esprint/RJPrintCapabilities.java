/*
 * Capability set for RJ series printers. The constructor fills the common PrintCapabilities fields
 * and five RJ-specific lists from RJSeriesPresets, and sets the copy limit. Each instance refers
 * to the same preset list objects, because only references are assigned.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

/**
 * A class managing a group of available parameters
 */
public class RJPrintCapabilities extends PrintCapabilities {
    /**
     * RJ-only choices are added on top of the base capabilities. Each field starts at the
     * RJSeriesPresets list assigned in the constructor.
     */
    public List<PrintFeedMode> feedModes;
    public List<PrintHalftone> halftones;
    public List<HorizontalAlignment> hAlignments;
    public List<VerticalAlignment> vAlignments;
    public List<Integer> densities;

    private static final long serialVersionUID = 4262527033625760143L;

    @Override
    public String toString() {
        return "RJPrintCapabilities(feedModes=" + feedModes + ", halftones=" + halftones + ", hAlignments=" + hAlignments + ", vAlignments=" + vAlignments + ", densities=" + densities + ")";
    }

    public RJPrintCapabilities() {
        this.paperSizes = RJSeriesPresets.RJ_MEDIASIZES;
        this.mediaTypes = RJSeriesPresets.RJ_MEDIATYPES;
        this.colorTypes = RJSeriesPresets.RJ_COLORS;
        this.duplices = RJSeriesPresets.RJ_DUPLICES;
        this.qualities = RJSeriesPresets.RJ_QUALITIES;
        this.resolutions = RJSeriesPresets.RJ_RESOLUTIONS;
        this.margins = RJSeriesPresets.RJ_PRINTMARGINS;
        this.colorMatchings = RJSeriesPresets.RJ_COLORMATCHINGS;
        this.orientations = RJSeriesPresets.RJ_ORIENTATIONS;
        this.scales = RJSeriesPresets.RJ_SCALES;
        this.printableContents = RJSeriesPresets.RJ_CONTENTS;
        // The copy limit is written here as a literal rather than read from the presets.
        this.maxCopyCount = 100;

        this.feedModes = RJSeriesPresets.RJ_FEEDMODES;
        this.halftones = RJSeriesPresets.RJ_HALFTONES;
        this.hAlignments = RJSeriesPresets.RJ_HALIGNS;
        this.vAlignments = RJSeriesPresets.RJ_VALIGNS;
        this.densities = RJSeriesPresets.RJ_DENSITIES;
    }
}
