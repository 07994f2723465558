/*
 * Describes the settings a QLPrinter supports. It holds the base PrintCapabilities lists plus feed
 * modes, halftones, alignments and densities, all filled from QLSeriesPresets at construction.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

public class QLPrintCapabilities extends PrintCapabilities  {
	private static final long serialVersionUID = 5834882047280241578L;

	public List<PrintFeedMode> feedModes;

	public List<PrintHalftone> halftones;

	public List<HorizontalAlignment> hAlignments;

	public List<VerticalAlignment> vAlignments;

	public List<Integer> densities;

	/**
	 * Lists only the fields declared here, not those inherited from PrintCapabilities.
	 */
	@Override
	public String toString() {
		return "QLPrintCapabilities(feedModes=" + this.feedModes + ", halftones=" + this.halftones + ", hAlignments="
				+ this.hAlignments + ", vAlignments=" + this.vAlignments + ", densities=" + this.densities + ")";
	}

	/**
	 * Each field gets the static preset list itself rather than a copy, so every instance shares
	 * the same list objects. Changing one list in place changes it for all instances.
	 */
	public QLPrintCapabilities() {
		super();
		this.paperSizes = QLSeriesPresets.QL_MEDIASIZES;
		this.mediaTypes = QLSeriesPresets.QL_MEDIATYPES;
		this.colorTypes = QLSeriesPresets.QL_COLORS;
		this.duplices = QLSeriesPresets.QL_DUPLICES;
		this.qualities = QLSeriesPresets.QL_QUALITIES;
		this.resolutions = QLSeriesPresets.QL_RESOLUTIONS;
		this.margins = QLSeriesPresets.QL_PRINTMARGINS;
		this.colorMatchings = QLSeriesPresets.QL_COLORMATCHINGS;
		this.orientations = QLSeriesPresets.QL_ORIENTATIONS;
		this.scales = QLSeriesPresets.QL_SCALES;
		this.printableContents = QLSeriesPresets.QL_CONTENTS;
		this.maxCopyCount = QLSeriesPresets.QL_COPYCOUNT;
		this.feedModes = QLSeriesPresets.QL_FEEDMODES;
		this.halftones = QLSeriesPresets.QL_HALFTONES;
		this.hAlignments = QLSeriesPresets.QL_HALIGNS;
		this.vAlignments = QLSeriesPresets.QL_VALIGNS;
		this.densities = QLSeriesPresets.QL_DENSITIES;
	}
}
