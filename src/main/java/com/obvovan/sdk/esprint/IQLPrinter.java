package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * A connector that reaches QL printers; queryInterface("IQLPrinter") hands it out.
 */
public interface IQLPrinter extends IUnknown {
    QLPrinter getQLPrinter();
}
