/*
 * Where content sits across the width: left, centre or right.
 */
package com.obvovan.sdk.common.device;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
}
