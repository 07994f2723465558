package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * A connector that reaches PJ printers; queryInterface("IPJPrinter") hands it out.
 */
public interface IPJPrinter extends IUnknown {
    PJPrinter getPJPrinter();
}
