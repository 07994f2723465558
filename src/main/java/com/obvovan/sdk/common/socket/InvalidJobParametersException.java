package com.obvovan.sdk.common.socket;

/**
 * A job cannot be built from the given arguments.
 */
public class InvalidJobParametersException extends Exception {
    /**
     * Fixed id, since exceptions are Serializable.
     */
    private static final long serialVersionUID = 1L;
}
