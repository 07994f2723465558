/*
 * Colour matching choices that a printer may list among its capabilities.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintColorMatching {
    ContentOriginal,
    CopyQuality,
    SlowDryPrint
}
