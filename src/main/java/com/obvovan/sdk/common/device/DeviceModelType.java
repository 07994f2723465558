/*
 * Device model values, held in Printer.deviceModel; there is one constant.
 */
package com.obvovan.sdk.common.device;

public enum DeviceModelType {
    BHS15
}
