package com.obvovan.sdk.common;

/**
 * Hands out the interface of the given name that this object implements, or null.
 */
public interface IUnknown {
    /**
     * Names are interface names such as "IRJPrinter". An unknown name gives null.
     */
    IUnknown queryInterface(String name);
}
