package com.obvovan.ptouch.sdk;

/**
 * Status the native library returns from its print and query calls. JNIWrapper.setStatus copies
 * every field into Printer.getResult(); values the printer did not report stay unknown.
 */
public class JNIStatus {

    public enum BatteryTernary {
        Yes,
        No,
        Unknown
    }

    // Raw status reply, at most 32 bytes
    byte[] mStatusBytes = new byte[32];
    // PrinterInfo.ErrorCode id
    int mErrorCode = 1;
    int mLegacyBatteryLevel = -1;
    int mBatteryResidualQuantityLevel = -1;
    int mMaxOfBatteryResidualQuantityLevel = -1;
    BatteryTernary mIsACConnected = BatteryTernary.Unknown;
    BatteryTernary mIsBatteryMounted = BatteryTernary.Unknown;
    // LabelInfo.LabelColor ids
    int mLabelColor = 255;
    int mLabelFontColor = 255;
    int mLabelId = -1;
    int mLabelType = -1;
}
