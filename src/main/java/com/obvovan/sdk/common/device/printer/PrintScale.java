/*
 * Whether the image is fitted to the printable area or printed unscaled.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintScale {
    FitToPrintableArea,
    NoScaling
}
