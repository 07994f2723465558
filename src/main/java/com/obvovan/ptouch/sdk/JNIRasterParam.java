/*
 * Holds print settings as public fields: int ids, flags, a double scale and two path strings
 * rather than PrinterInfo enum values. The constructor fills every field except modelId with
 * defaults, turning enum constants such as PaperSize.A4 and Port.BLUETOOTH into their ids. Callers
 * then overwrite only the settings they need.
 */
package com.obvovan.ptouch.sdk;

public class JNIRasterParam {
    public String customPaperPath;
    public String savePrnPath;
    public int paperId;
    /**
     * The constructor does not assign this field, so it stays at Java's default of 0 until a
     * caller sets it.
     */
    public int modelId;
    public int portId;
    public int orientation;
    public int numberOfCopies;
    public int halftone;
    public int halfThreshold;
    public int printMode;
    public int align;
    public int valign;
    public int paperPosition;
    public boolean pjCarbon;
    public int pjFeedMode;
    public int density;
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public boolean rotate180;
    public boolean peelMode;
    public boolean mirrorPrint;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public boolean mode9;
    public boolean skipStatusCheck;
    public int checkPrintEnd;
    public int rollPrinterCase;
    public int speed;
    public boolean dashLine;
    public boolean overwrite;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isLabelEndCut;
    public int printQuality;
    public int pjPaperKind;
    public int labelMargin;
    public int marginLeft;
    public int marginTop;
    public double scale;
    public boolean isCutMark;
    public boolean trimTapeAfterData;
    public boolean rawMode;
    public int closeWaitDisusingStatusCheckSec;
    public boolean useLegacyHalftoneEngine;
    public boolean banishMargin;

    /**
     * Defaults include one copy, auto cut and cut at end on, mode9 and overwrite on, the status
     * check not skipped, zero margins and custom sizes, and a scale of 1.
     */
    public JNIRasterParam() {
        this.customPaperPath = "";
        this.savePrnPath = "";

        this.paperId = PrinterInfo.PaperSize.A4.getPaperId();
        this.portId = PrinterInfo.Port.BLUETOOTH.getId();
        this.orientation = PrinterInfo.Orientation.PORTRAIT.getId();
        this.numberOfCopies = 1;
        this.halftone = PrinterInfo.Halftone.PATTERNDITHER.getId();
        this.halfThreshold = 127;
        this.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE.getId();

        this.align = PrinterInfo.Align.LEFT.getId();
        this.valign = PrinterInfo.VAlign.TOP.getId();
        // paperPosition takes its id from the same Align enum as align, but defaults to CENTER
        // rather than LEFT.
        this.paperPosition = PrinterInfo.Align.CENTER.getId();
        this.pjCarbon = false;
        this.pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE.getId();
        this.density = 0;

        this.customPaperWidth = 0;
        this.customPaperLength = 0;

        this.customFeed = 0;

        this.rotate180 = false;
        this.peelMode = false;
        this.mirrorPrint = false;
        this.isAutoCut = true;
        this.isCutAtEnd = true;
        this.mode9 = true;
        this.skipStatusCheck = false;
        this.checkPrintEnd = PrinterInfo.CheckPrintEnd.CPE_CHECK.getId();
        this.rollPrinterCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF.getId();
        // speed is set as a plain number, like halfThreshold and closeWaitDisusingStatusCheckSec,
        // rather than from an enum id like most other int fields here.
        this.speed = 2;
        this.dashLine = false;
        this.overwrite = true;
        this.isHalfCut = false;
        this.isSpecialTape = false;
        this.isLabelEndCut = false;
        this.printQuality = PrinterInfo.PrintQuality.NORMAL.getId();
        this.pjPaperKind = PrinterInfo.PjPaperKind.PJ_CUT_PAPER.getId();
        this.labelMargin = 0;

        this.marginLeft = 0;
        this.marginTop = 0;
        this.scale = 1;
        this.isCutMark = false;
        this.trimTapeAfterData = false;
        this.rawMode = false;
        this.closeWaitDisusingStatusCheckSec = 3;
        this.useLegacyHalftoneEngine = false;
        this.banishMargin = false;
    }
}
