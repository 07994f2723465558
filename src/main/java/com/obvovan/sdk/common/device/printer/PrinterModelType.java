/*
 * Printer kinds. PrintMargin gives the three mobile kinds the whole paper.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrinterModelType {
    PRINT_INKJET,
    PRINT_LASER,
    PRINT_LED,
    PRINT_MOBILE_PJ,
    PRINT_MOBILE_RJ,
    PRINT_MOBILE_QL
}
