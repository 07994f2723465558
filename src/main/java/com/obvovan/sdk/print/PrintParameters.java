package com.obvovan.sdk.print;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

/**
 * The settings of one print job. Every field has a value from the start: one A4 black-and-white
 * copy at 300 dpi, which the label and mobile printers' own parameters then adjust.
 */
public class PrintParameters {
    /**
     * These defaults hold until changed: one A4 black-and-white simplex copy.
     */
    public MediaSize paperSize = MediaSize.A4;
    public PrintMediaType mediaType = PrintMediaType.Plain;
    public Duplex duplex = Duplex.Simplex;
    public ColorProcessing color = ColorProcessing.BlackAndWhite;
    public PrintOrientation orientation = PrintOrientation.AutoRotation;
    public PrintScale scale = PrintScale.FitToPrintableArea;
    public PrintQuality quality = PrintQuality.Document;
    /**
     * The requested resolution. outputResolution below is the one the printer renders at.
     */
    public Resolution resolution = new Resolution(300, 300);
    public PrintMargin margin = PrintMargin.Normal;
    public ContentType printContent = ContentType.IMAGE_JPEG;
    /**
     * verify accepts only values from 1 to the printer's maxCopyCount.
     */
    public int copyCount = 1;
    public PrintCollate collate = PrintCollate.OFF;
    public PrintColorMatching colorMatching = PrintColorMatching.ContentOriginal;
    public PaperFeedingTray paperFeedingTray = PaperFeedingTray.AutoTray;
    public PaperEjectionTray paperEjectionTray = PaperEjectionTray.Auto_Output;
    public boolean useStdTrayWhenFull = false;
    /**
     * The resolution the printer renders at; 0 by 0 when the printer reports none.
     */
    public Resolution outputResolution = new Resolution(0, 0);
    public PrintColorMatching cdLabelPrintQuality = PrintColorMatching.ContentOriginal;

    public PrintParameters() {
    }
}
