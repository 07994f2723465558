/*
 * Roll case settings: off, on, or on with anticurl.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrinterCase {
    RollCaseOff,
    RollCaseOn,
    RollCaseOnWithAnticurl
}
