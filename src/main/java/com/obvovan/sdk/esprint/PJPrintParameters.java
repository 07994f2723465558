package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintPjPaperKind;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.print.PrintParameters;

/**
 * Job parameters for PJ series printers: the base parameters (one A4 copy at 300 dpi) plus the
 * PJ's own, which default to cut sheets fed page by page, no roll case, centred, density 5.
 */
public class PJPrintParameters extends PrintParameters {
	public PrintHalftone halftone = PrintHalftone.ErrorDiffusion;

	public PrintFeedMode feedMode = PrintFeedMode.FixedPage;

	public PrintPjPaperKind pjPaperKind = PrintPjPaperKind.CutSheet;

	/**
	 * PJPrintCapabilities offers every PrinterCase value, so any of them may be set here.
	 */
	public PrinterCase printerCase = PrinterCase.RollCaseOff;

	/**
	 * PJPrintCapabilities lists no density range, so nothing in this class bounds this value.
	 */
	public int density = 5;

	public HorizontalAlignment hAlignment = HorizontalAlignment.CENTER;

	public VerticalAlignment vAlignment = VerticalAlignment.CENTER;

	public PJPrintParameters() {
		super();
	}
}
