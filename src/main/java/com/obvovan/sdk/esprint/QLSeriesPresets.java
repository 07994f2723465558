/*
 * Fixed option lists that describe what a QL series printer accepts: paper sizes, media and colour
 * types, resolutions, halftones, feed modes, densities and a copy limit. Every field is a static
 * constant built once when the class loads. Each list is wrapped with
 * Collections.unmodifiableList, so callers that read a list cannot add or remove entries through
 * it. Single-choice settings are one-element lists, so a check against them accepts only that one
 * value.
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
 * Define the fixed value of QLSeriesPrint.
 */
public class QLSeriesPresets {
    /**
     * Eleven receipt sizes, kept in the order listed. Arrays.asList has a fixed size, and the
     * wrapper also blocks element replacement.
     */
    public static final List<MediaSize> QL_MEDIASIZES = Collections.unmodifiableList(
            Arrays.asList(
                    MediaSize.Receipt17MmBy54Mm,
                    MediaSize.Receipt29MmBy90mm,
                    MediaSize.Receipt29MmBy1m,
                    MediaSize.Receipt38MmBy90Mm,
                    MediaSize.Receipt60MmBy86Mm,
                    MediaSize.Receipt62MmBy1m,
                    MediaSize.Receipt62MmBy29mm,
                    MediaSize.Receipt62MmBy100Mm,
                    MediaSize.Receipt103MmBy164Mm,
                    MediaSize.Receipt101MmBy152Mm,
                    MediaSize.Receipt103MmBy1m
            )
    );
    /**
     * Each singleton list from here to the alignments leaves exactly one allowed value for its
     * setting.
     */
    public static final List<PrintMediaType> QL_MEDIATYPES = Collections
            .unmodifiableList(Collections.singletonList(PrintMediaType.Plain));
    public static final List<ColorProcessing> QL_COLORS = Collections
            .unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
    public static final List<Duplex> QL_DUPLICES = Collections
            .unmodifiableList(Collections.singletonList(Duplex.Simplex));
    public static final List<PrintQuality> QL_QUALITIES = Collections
            .unmodifiableList(Collections.singletonList(PrintQuality.Document));
    /**
     * Two square resolutions, 150x150 and 300x300, in that order.
     */
    public static final List<Resolution> QL_RESOLUTIONS = Collections.unmodifiableList(
            Arrays.asList(
                    new Resolution(150, 150),
                    new Resolution(300, 300)
            )
    );
    public static final List<PrintMargin> QL_PRINTMARGINS = Collections
            .unmodifiableList(Collections.singletonList(PrintMargin.Normal));
    public static final List<PrintColorMatching> QL_COLORMATCHINGS = Collections
            .unmodifiableList(Collections.singletonList(PrintColorMatching.ContentOriginal));
    public static final List<PrintOrientation> QL_ORIENTATIONS = Collections
            .unmodifiableList(Collections.singletonList(PrintOrientation.AutoRotation));
    public static final List<PrintScale> QL_SCALES = Collections
            .unmodifiableList(Collections.singletonList(PrintScale.FitToPrintableArea));
    public static final List<ContentType> QL_CONTENTS = Collections
            .unmodifiableList(Collections.singletonList(ContentType.IMAGE_JPEG));
    public static final List<VerticalAlignment> QL_VALIGNS = Collections
            .unmodifiableList(Collections.singletonList(VerticalAlignment.CENTER));
    public static final List<HorizontalAlignment> QL_HALIGNS = Collections
            .unmodifiableList(Collections.singletonList(HorizontalAlignment.CENTER));
    /**
     * Three halftone modes. QLSeriesPrintJob.convert maps each of them to a printer-library value.
     */
    public static final List<PrintHalftone> QL_HALFTONES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintHalftone.PatternDither,
                    PrintHalftone.ErrorDiffusion,
                    PrintHalftone.Threshold
            )
    );
    /**
     * Four paper feed modes are offered.
     */
    public static final List<PrintFeedMode> QL_FEEDMODES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintFeedMode.Free,
                    PrintFeedMode.FixedPage,
                    PrintFeedMode.EndOfPage,
                    PrintFeedMode.EndOfPageRetract
            )
    );
    /**
     * An anonymous ArrayList subclass fills itself in an instance initializer before it is
     * wrapped. ArrayList is Serializable, which is why the subclass declares its own
     * serialVersionUID.
     */
    public static final List<Integer> QL_DENSITIES = Collections.unmodifiableList((new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;
        private static final int DENSITY_MAX = 10;
        {
            // DENSITY_MAX is an exclusive bound, so the list holds the ten values 0 through 9, and
            // 9 is the highest density accepted.
            for (int i = 0; i < DENSITY_MAX; i++) {
                add(i);
            }
        }
    }));
    /**
     * Upper limit on the number of copies for one job.
     */
    public static final int QL_COPYCOUNT = 100;
}
