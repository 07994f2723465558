/*
 * Holds the job settings for a QL printer: the shared PrintParameters fields plus feed, halftone,
 * alignment, density, case, cutting, label and SDK print-quality options. The constructor sets
 * defaults for a 103 by 164 mm receipt printed in black and white at 300 by 300.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.print.PrintParameters;

public class QLPrintParameters extends PrintParameters {
	public PrintFeedMode feedMode;

	public PrintHalftone halftone;

	public HorizontalAlignment hAlignment;

	public VerticalAlignment vAlignment;

	/**
	 * A plain int defaulting to 5; no range is enforced here.
	 */
	public int density;

	public PrinterCase printerCase;

	public boolean cutZeroData;

	/**
	 * Stores the ordinal of a LabelInfo enum constant, not the constant itself. The default is the
	 * ordinal of LabelInfo.QL1100.W103H164, whose size matches the default paper size.
	 */
	public int labelNameIndex;

	public boolean isAutoCut;

	public boolean isCutAtEnd;
	
	/**
	 * The SDK's own quality type, kept separate from the inherited quality field, which is set to
	 * Document.
	 */
	public PrinterInfo.PrintQuality printQuality;

	/**
	 * Lists only the fields declared here, not the inherited ones.
	 */
	@Override
	public String toString() {
		return "QLPrintParameters(feedMode=" + this.feedMode + ", halftone=" + this.halftone + ", hAlignment="
				+ this.hAlignment + ", vAlignment=" + this.vAlignment + ", density=" + this.density + ", printerCase="
				+ this.printerCase + ", cutZeroData=" + this.cutZeroData + ", labelNameIndex=" + this.labelNameIndex
				+ ", isAutoCut=" + this.isAutoCut + ", isCutAtEnd=" + this.isCutAtEnd + ", printQuality="
				+ this.printQuality + ")";
	}

	public QLPrintParameters() {
		super();
		this.paperSize = MediaSize.Receipt103MmBy164Mm;
		this.mediaType = PrintMediaType.Plain;
		this.duplex = Duplex.Simplex;
		this.color = ColorProcessing.BlackAndWhite;
		this.orientation = PrintOrientation.AutoRotation;
		this.scale = PrintScale.FitToPrintableArea;
		this.quality = PrintQuality.Document;
		this.resolution = new Resolution(300, 300);
		this.margin = PrintMargin.Normal;
		this.printContent = ContentType.IMAGE_JPEG;
		// One copy with collate OFF by default.
		this.copyCount = 1;
		this.collate = PrintCollate.OFF;
		this.feedMode = PrintFeedMode.Free;
		this.halftone = PrintHalftone.Threshold;
		this.hAlignment = HorizontalAlignment.CENTER;
		this.vAlignment = VerticalAlignment.CENTER;
		this.density = 5;
		this.printerCase = PrinterCase.RollCaseOff;
		this.cutZeroData = false;
		this.labelNameIndex = LabelInfo.QL1100.W103H164.ordinal();
		this.isAutoCut = true;
		this.isCutAtEnd = true;
		this.printQuality = PrinterInfo.PrintQuality.HIGH_RESOLUTION;
	}
}
