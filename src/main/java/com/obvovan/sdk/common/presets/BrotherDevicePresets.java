/*
 * Holds immutable lists for models to share: ColorTypes gives the colour choices and Duplices the
 * duplex choices.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Capability lists shared by whole groups of models.
 */
public class BrotherDevicePresets {
    public static class ColorTypes {
        /**
         * Adding to or changing this shared list throws, so a model that needs a different list
         * must copy it first.
         */
        public static final List<ColorProcessing> MONOCHROME_MODELS = Collections
                .unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
        /**
         * Both colour modes, with FullColor first. It is shared and cannot be changed, so copy it
         * before editing.
         */
        public static final List<ColorProcessing> COLOR_MODELS = Collections
                .unmodifiableList(Arrays.asList(ColorProcessing.FullColor, ColorProcessing.BlackAndWhite));
    }

    public static class Duplices {
        /**
         * The duplex list of a model that prints both sides.
         */
        public static final List<Duplex> DUPLEX_MODELS = Collections.unmodifiableList(
                Arrays.asList(Duplex.Simplex, Duplex.FlipOnLongEdge, Duplex.FlipOnShortEdge));
    }
}
