/*
 * Whether several copies print as whole sets, on or off.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintCollate {
    ON,
    OFF
}
