/*
 * Kinds of content a printer accepts, listed in printableContents.
 */
package com.obvovan.sdk.common;

public enum ContentType {
    IMAGE_JPEG
}
