package com.obvovan.ptouch.sdk;

/**
 * Label parameters of a paper together with the model's head and the cut settings.
 */
public class LabelParam {
    public int headPinNum;
    public int tubeHeadPinNum;
    public int labelWidth;
    public int labelLength;
    public int paperWidth;
    public int paperLength;
    public int imageAreaWidth;
    public int imageAreaLength;
    public int pinOffsetLeft;
    public int pinOffsetRight;
    public int physicalOffsetX;
    public int physicalOffsetY;
    public int labelType;
    public int paperID;
    public String paperName;
    public String paperNameInch;
    public boolean isAutoCut;
    public boolean isEndCut;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
}
