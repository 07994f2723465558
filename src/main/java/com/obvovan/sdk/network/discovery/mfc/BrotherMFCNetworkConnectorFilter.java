package com.obvovan.sdk.network.discovery.mfc;

import java.util.Collections;
import java.util.List;

/**
 * The devices the multifunction printer discovery keeps: model names containing one of these.
 */
public class BrotherMFCNetworkConnectorFilter {
    /**
     * Immutable single-element list: trying to add to it throws UnsupportedOperationException.
     */
    public static final List<String> Filter = Collections.singletonList("Brother");
}
