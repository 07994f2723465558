/*
 * Fills the capability lists inherited from PrintCapabilities with fixed values when it is
 * constructed, then adds the PJ-only list of printer cases. Every list set here is read-only, so
 * calling add or set on one throws UnsupportedOperationException. Offering a different set means
 * assigning a new list to the field.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a PJ series printer accepts: cut sheets or rolls of Letter, A4 and Legal at 150 or 300
 * dpi, in black and white.
 */
public class PJPrintCapabilities extends PrintCapabilities {
	/**
	 * Fixed, so serialized capabilities can be read back only while this value stays the same.
	 */
	private static final long serialVersionUID = -3318760394651907713L;

	public List<PrinterCase> printerCase;

	public PJPrintCapabilities() {
		super();
		this.paperSizes = Collections.unmodifiableList(Arrays.asList(MediaSize.Letter, MediaSize.A4, MediaSize.Legal));
		this.mediaTypes = Collections.singletonList(PrintMediaType.Plain);
		this.colorTypes = Collections.singletonList(ColorProcessing.BlackAndWhite);
		this.duplices = Collections.singletonList(Duplex.Simplex);
		this.qualities = Collections.singletonList(PrintQuality.Document);
		// Each resolution is square, with the same dots per inch across and down.
		this.resolutions = Collections.unmodifiableList(Arrays.asList(new Resolution(150, 150), new Resolution(300, 300)));
		this.margins = Collections.singletonList(PrintMargin.Normal);
		this.colorMatchings = Collections.singletonList(PrintColorMatching.ContentOriginal);
		this.orientations = Collections.singletonList(PrintOrientation.AutoRotation);
		this.scales = Collections.unmodifiableList(Arrays.asList(PrintScale.FitToPrintableArea, PrintScale.NoScaling));
		// JPEG is the only content type offered.
		this.printableContents = Collections.singletonList(ContentType.IMAGE_JPEG);
		this.maxCopyCount = 100;
		// values() yields every PrinterCase constant in declaration order, so a constant added to
		// the enum appears here without editing this line.
		this.printerCase = Collections.unmodifiableList(Arrays.asList(PrinterCase.values()));
	}
}
