package com.obvovan.sdk.common.util;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer that grows as bytes are put into it.
 */
public class ShortByteArray {
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    public void put(byte[] bytes) {
        // Copies the bytes at once. A null array throws NullPointerException.
        mBytes.write(bytes, 0, bytes.length);
    }

    public byte[] toArray() {
        return mBytes.toByteArray();
    }
}
