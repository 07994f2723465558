/*
 * Orientation choices; automatic rotation is the only one.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintOrientation {
    AutoRotation
}
