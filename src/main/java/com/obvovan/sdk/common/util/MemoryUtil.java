package com.obvovan.sdk.common.util;

public final class MemoryUtil {
    private static final double MB = 1024.0 * 1024.0;

    private MemoryUtil() {
    }

    /**
     * Whether the heap still has room for an image of the given size and channels, with
     * enoughMemoryMB to spare.
     */
    public static boolean mayProcessImage(double width, double height, double channels, double enoughMemoryMB) {
        Runtime runtime = Runtime.getRuntime();
        // Free means maxMemory minus the memory in use, so heap not yet claimed counts as free.
        double freeMB = (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / MB;
        // e.g. 1000 x 1000 pixels with 4 channels needs about 3.8 MB plus enoughMemoryMB.
        return width * height * channels / MB + enoughMemoryMB <= freeMB;
    }
}
