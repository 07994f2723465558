/*
 * Job settings for an RJ series print. The constructor sets a default for every base
 * PrintParameters field and for each RJ-specific field. It starts from one copy, collate OFF and
 * A4 paper at 300x300 with black-and-white output.
 */
package com.obvovan.sdk.esprint;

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
import com.obvovan.sdk.print.PrintParameters;

public class RJPrintParameters extends PrintParameters {

    /**
     * Paper feed mode
     */
    public PrintFeedMode feedMode;
    /**
     * Halftone Settings
     */
    public PrintHalftone halftone;

    /**
     * Horizontal Alignment Settings
     */
    public HorizontalAlignment hAlignment;
    /**
     * Vertical Alignment Settings
     */
    public VerticalAlignment vAlignment;
    /**
     * Density Settings
     */
    public int density;
    /**
     * Easy Label option.
     */
    public boolean cutZeroData;

    @Override
    public String toString() {
        return "RJPrintParameters(feedMode=" + feedMode + ", halftone=" + halftone + ", hAlignment=" + hAlignment + ", vAlignment=" + vAlignment + ", density=" + density + ", cutZeroData=" + cutZeroData + ")";
    }

    /**
     * Any of these defaults can be overwritten field by field before the object is handed to a
     * job.
     */
    public RJPrintParameters() {
        paperSize = MediaSize.A4;
        mediaType = PrintMediaType.Plain;
        duplex = Duplex.Simplex;
        color = ColorProcessing.BlackAndWhite;
        orientation = PrintOrientation.AutoRotation;
        scale = PrintScale.FitToPrintableArea;
        quality = PrintQuality.Document;
        resolution = new Resolution(300, 300);
        margin = PrintMargin.Normal;
        printContent = ContentType.IMAGE_JPEG;
        copyCount = 1;
        collate = PrintCollate.OFF;

        // Free feed and error-diffusion halftone are the starting choices.
        feedMode = PrintFeedMode.Free;
        halftone = PrintHalftone.ErrorDiffusion;
        hAlignment = HorizontalAlignment.CENTER;
        vAlignment = VerticalAlignment.CENTER;
        // 5 is the mid-range starting density.
        density = 5;
        cutZeroData = false;
    }
}
