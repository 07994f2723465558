/*
 * Holds one printer status reading: an error code, label identifiers, power and battery readings,
 * label colors and a raw 32-byte status buffer.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
    public int labelId;
    public int labelType;
    public JNIStatus.BatteryTernary isACConnected;
    public JNIStatus.BatteryTernary isBatteryMounted;
    public int batteryLevel;
    public int batteryResidualQuantityLevel;
    public int maxOfBatteryResidualQuantityLevel;
    public LabelInfo.LabelColor labelColor;
    public LabelInfo.LabelColor labelFontColor;

    /**
     * The reference is final, so the buffer always stays 32 bytes; callers change only its
     * contents.
     */
    public final byte[] statusBytes = new byte[32];

    PrinterInfo.ErrorCode getLastError() {
        return errorCode;
    }

    public PrinterStatus() {
        Arrays.fill(statusBytes, (byte)0);
        errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        // A value of -1 means "not yet read"; the label colors stay null.
        labelId = -1;
        labelType = -1;
        isACConnected = JNIStatus.BatteryTernary.Unknown;
        isBatteryMounted = JNIStatus.BatteryTernary.Unknown;
        batteryLevel = -1;
        batteryResidualQuantityLevel = -1;
        maxOfBatteryResidualQuantityLevel = -1;
    }
}
