/*
 * Paper kinds, which key outputResolutions together with the print quality.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintMediaType {
    Plain,
    Photographic,
    InkjetPaper,
    PhotographicCDLabel
}
