/*
 * Choices for how paper is fed between the pages of a print.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintFeedMode {
    Free,
    FixedPage,
    EndOfPage,
    EndOfPageRetract
}
