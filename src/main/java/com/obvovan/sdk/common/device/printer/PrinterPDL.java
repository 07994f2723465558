/*
 * Page description languages a printer takes, held in Printer.printerPDL.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrinterPDL {
    PCL_BrotherMonochrome,
    PostScript,
    BrotherCommonPDL_AutoPageFlip,
    BrotherCommonPDL_ManualPageFlip,
    Jpeg_BH9,
    Jpeg_BHmini11,
    Jpeg_BH11,
    Jpeg_BHS13
}
