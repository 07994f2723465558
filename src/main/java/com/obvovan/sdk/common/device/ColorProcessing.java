/*
 * Colour modes for printing, listed per model group in presets.
 */
package com.obvovan.sdk.common.device;

public enum ColorProcessing {
    BlackAndWhite,
    FullColor
}
