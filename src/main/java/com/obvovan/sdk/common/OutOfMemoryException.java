package com.obvovan.sdk.common;

/**
 * A job ran out of memory while preparing its data.
 */
public class OutOfMemoryException extends Exception {
    /**
     * Checked, unlike OutOfMemoryError, so callers must handle running short of memory.
     */
    private static final long serialVersionUID = 1L;
}
