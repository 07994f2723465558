/*
 * Whether a sheet prints on one side, and the edge it flips about.
 */
package com.obvovan.sdk.common.device;

public enum Duplex {
    Simplex,
    FlipOnLongEdge,
    FlipOnShortEdge
}
