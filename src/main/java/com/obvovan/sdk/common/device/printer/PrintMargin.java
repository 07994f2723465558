package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.MediaSize;

public enum PrintMargin {
    Normal,
    Borderless;

    /**
     * Margin on each side, in inches, that office printers leave unprinted with Normal margins.
     * Mobile printers fit the image to the paper themselves, so they get the whole paper.
     */
    private static final double OFFICE_MARGIN = 1.0 / 6;

    /**
     * Width and height in inches.
     */
    public static class PrintableArea {
        public double width;
        public double height;
    }

    /**
     * The area that can be printed on the given paper, in inches.
     */
    public PrintableArea getPrintableArea(MediaSize paperSize, PrinterModelType modelType) {
        // Borderless paper and mobile models keep a margin of 0, so the area is the whole paper.
        double margin = 0;
        // A null modelType is not one of the mobile types, so it gets the office margin.
        if (this == Normal && modelType != PrinterModelType.PRINT_MOBILE_PJ
                && modelType != PrinterModelType.PRINT_MOBILE_RJ && modelType != PrinterModelType.PRINT_MOBILE_QL) {
            margin = OFFICE_MARGIN;
        }
        PrintableArea area = new PrintableArea();
        // Normal on an office printer: A4 at 8.27 by 11.69 inches gives about 7.94 by 11.36.
        area.width = paperSize.width - 2 * margin;
        area.height = paperSize.height - 2 * margin;
        return area;
    }
}
