package com.obvovan.ptouch.sdk;

/**
 * Specification of the model last given to the native library.
 */
public class PrinterSpec {
    public int mModelId;
    // USB product id of the model
    public int mUsdId;
    public int mHeadpin;
    public int mTubeHeadpin;
}
