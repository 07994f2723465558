/*
 * An error type whose text also shows the wrapped internalError, when there is one.
 */
package com.obvovan.pdfrasterizer

class PdfRasterizerException(
    message: String?,
    val internalError: Exception? = null
) : Exception(message) {
    override fun toString(): String {
        return "${super.toString()}${if (internalError == null) "" else " caused by $internalError"}"
    }
}
