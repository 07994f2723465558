/*
 * Where content sits down the height: top, centre or bottom.
 */
package com.obvovan.sdk.common.device;

public enum VerticalAlignment {
    TOP,
    CENTER,
    BOTTOM
}
