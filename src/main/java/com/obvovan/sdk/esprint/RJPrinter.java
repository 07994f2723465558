/*
 * RJ series printer description holding a model name, an RJModel value and a fresh
 * RJPrintCapabilities. It also keeps a fixed list of six model-name strings.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A class managing an RJ series printer.
 */
public class RJPrinter extends Device {
    private static final long serialVersionUID = 6701733854722605791L;
    /**
     * The six names are kept in an unmodifiable list in the order shown.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final List<String> RJ_SERIES = Collections.unmodifiableList(
            Arrays.asList(
                    "RJ-2030",
                    "RJ-2050",
                    "RJ-2140",
                    "RJ-2150",
                    "RJ-4230B",
                    "RJ-4250WB"
            )
    );

    /**
     * Gets the model identifier
     */
    public RJModel model;

    /**
     * Gets the RJSeries printer capabilities.
     */
    public RJPrintCapabilities capabilities;

    /**
     * Each printer gets its own capabilities object, although the lists inside it are shared
     * preset references.
     */
    public RJPrinter(String modelName, RJModel model) {
        super();
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new RJPrintCapabilities();
    }
}
