package com.obvovan.sdk.common.presets;

public class BrotherDeviceMasterSpec {
    /**
     * Which colour modes a model prints.
     */
    public enum ColorSupport {
        Monochrome,
        ColorOnly,
        ColorMono
    }
}
