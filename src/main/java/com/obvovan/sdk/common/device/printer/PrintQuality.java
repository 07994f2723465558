/*
 * Quality levels, which pair with a media type in outputResolutions.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintQuality {
    Document,
    Draft,
    Photographic
}
