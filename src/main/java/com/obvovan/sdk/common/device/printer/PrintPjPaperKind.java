/*
 * Paper forms for PJ printers: separate cut sheets or a roll.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintPjPaperKind {
    CutSheet,
    Roll
}
