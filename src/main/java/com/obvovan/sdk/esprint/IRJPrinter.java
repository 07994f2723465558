package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * A connector that reaches RJ printers; queryInterface("IRJPrinter") hands it out.
 */
public interface IRJPrinter extends IUnknown {
    RJPrinter getRJPrinter();
}
