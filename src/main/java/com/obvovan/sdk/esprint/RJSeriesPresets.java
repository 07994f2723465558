/*
 * Holds fixed option lists for RJ printers as public static constants with no instance state, each
 * built once when the class loads. Every list is read-only, so an edit throws
 * UnsupportedOperationException. Most lists offer a single choice. Halftones, feed modes,
 * resolutions, sizes and densities offer several. The density list alone is built in a static
 * block, since a loop fills it.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Define the fixed value of RJSeriesPrint: the receipt sizes of the 2-inch and 4-inch models at
 * 150 or 203 dpi.
 */
public class RJSeriesPresets {
    /**
     * Eleven sizes in a fixed order: the 2-inch and 58 mm receipts first, then the 102 mm ones
     * from A4 length down to 26 mm, with the 1 m length last.
     */
    public static final List<MediaSize> RJ_MEDIASIZES = Collections.unmodifiableList(
            Arrays.asList(
                    MediaSize.Receipt2InBy1M,
                    MediaSize.Receipt2InA4,
                    MediaSize.Receipt58MmBy1m,
                    MediaSize.Receipt58MmA4,
                    MediaSize.Receipt102MmByA4,
                    MediaSize.Receipt102MmBy152Mm,
                    MediaSize.Receipt102MmBy102Mm,
                    MediaSize.Receipt102MmBy76Mm,
                    MediaSize.Receipt102MmBy50Mm,
                    MediaSize.Receipt102MmBy26Mm,
                    MediaSize.Receipt102MmBy1M
            )
    );
    /**
     * This and each single-entry list through RJ_HALIGNS offer exactly one value, so a setting
     * drawn from them has only that value to take.
     */
    public static final List<PrintMediaType> RJ_MEDIATYPES = Collections
            .unmodifiableList(Collections.singletonList(PrintMediaType.Plain));
    public static final List<ColorProcessing> RJ_COLORS = Collections
            .unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
    public static final List<Duplex> RJ_DUPLICES = Collections
            .unmodifiableList(Collections.singletonList(Duplex.Simplex));
    public static final List<PrintQuality> RJ_QUALITIES = Collections
            .unmodifiableList(Collections.singletonList(PrintQuality.Document));
    /**
     * Square resolutions only. At 203 dpi a printer puts about 8 dots in each millimetre, since
     * 203 / 25.4 is about 7.99.
     */
    public static final List<Resolution> RJ_RESOLUTIONS = Collections.unmodifiableList(
            Arrays.asList(
                    new Resolution(150, 150),
                    new Resolution(203, 203)
            )
    );
    public static final List<PrintMargin> RJ_PRINTMARGINS = Collections
            .unmodifiableList(Collections.singletonList(PrintMargin.Normal));
    public static final List<PrintColorMatching> RJ_COLORMATCHINGS = Collections
            .unmodifiableList(Collections.singletonList(PrintColorMatching.ContentOriginal));
    public static final List<PrintOrientation> RJ_ORIENTATIONS = Collections
            .unmodifiableList(Collections.singletonList(PrintOrientation.AutoRotation));
    /**
     * Unlike the PJ capabilities, which also list NoScaling, only fitting to the printable area is
     * offered here.
     */
    public static final List<PrintScale> RJ_SCALES = Collections
            .unmodifiableList(Collections.singletonList(PrintScale.FitToPrintableArea));
    public static final List<ContentType> RJ_CONTENTS = Collections
            .unmodifiableList(Collections.singletonList(ContentType.IMAGE_JPEG));
    public static final List<VerticalAlignment> RJ_VALIGNS = Collections
            .unmodifiableList(Collections.singletonList(VerticalAlignment.CENTER));
    public static final List<HorizontalAlignment> RJ_HALIGNS = Collections
            .unmodifiableList(Collections.singletonList(HorizontalAlignment.CENTER));
    /**
     * Three halftone methods, including ErrorDiffusion, which is the PJ parameters' default.
     */
    public static final List<PrintHalftone> RJ_HALFTONES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintHalftone.PatternDither,
                    PrintHalftone.ErrorDiffusion,
                    PrintHalftone.Threshold
            )
    );
    /**
     * Four feed modes, with FixedPage, the PJ parameters' default, among them.
     */
    public static final List<PrintFeedMode> RJ_FEEDMODES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintFeedMode.Free,
                    PrintFeedMode.FixedPage,
                    PrintFeedMode.EndOfPage,
                    PrintFeedMode.EndOfPageRetract
            )
    );
    /**
     * Densities run from 0 to 9, like the QL series.
     */
    public static final List<Integer> RJ_DENSITIES;
    static {
        List<Integer> densities = new ArrayList<>();
        // i runs from 0 through 9, giving ten entries; 5, the PJ parameters' default density,
        // falls in the middle of that range.
        for (int i = 0; i < 10; i++) {
            densities.add(i);
        }
        // Wrapped only after the loop has filled it. The local ArrayList is reachable through this
        // view alone, so the list can no longer change.
        RJ_DENSITIES = Collections.unmodifiableList(densities);
    }
}
