package com.obvovan.ptouch.sdk;

/**
 * One paper or label of a model, as the native library lists it. Sizes ending in Dot are in
 * printer dots.
 */
public class Paper {
    public int mPaperId;
    public String mPaperName;
    public String mPaperNameInch;
    public int mLabelWidth;
    public int mLabelLength;
    public int mPaperWidth;
    public int mPaperHeight;
    public int mPaperWidthDot;
    public int mPaperHeightDot;
    public int mImageAreaWidthDot;
    public int mImageAreaHeightDot;
    public int mPinOffsetLeft;
    public int mPinOffsetRight;
    public int mPhysicalOffsetXDot;
    public int mPhysicalOffsetYDot;
    public int mLabelType;
}
