package com.obvovan.ptouch.sdk;

/**
 * An image handed to the native print: its size and the pixel file it was written to (32-bit
 * ARGB ints, little-endian, row-major, no header).
 */
class BitmapData {
    int bitmapWidth;
    int bitmapHeight;
    String bitmapFile;
    int[] pixels;
}
