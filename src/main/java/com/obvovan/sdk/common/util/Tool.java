package com.obvovan.sdk.common.util;

import java.util.Collections;

public class Tool {
    /**
     * The given collection, or an empty one for null, for use in a for-each.
     */
    public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Maps a value in 0..max onto offset..offset+range, e.g. for one file's share of a job's
     * progress.
     */
    public static class ValueCoordinator {
        private final int mMax;
        private final int mOffset;
        private final int mRange;

        public ValueCoordinator(int max, int offset, int range) {
            mMax = max;
            mOffset = offset;
            mRange = range;
        }

        public int coordinateValueInRange(int value) {
            // Multiplies before dividing so integer division loses less: max 100, offset 50, range
            // 50 and value 40 give 70. max must not be 0.
            return mOffset + value * mRange / mMax;
        }
    }
}
