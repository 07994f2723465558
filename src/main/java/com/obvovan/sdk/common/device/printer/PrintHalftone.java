/*
 * Ways to turn grey levels into dots: pattern dither, error diffusion or threshold.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintHalftone {
    PatternDither,
    ErrorDiffusion,
    Threshold
}
