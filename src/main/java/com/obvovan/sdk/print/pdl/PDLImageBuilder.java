/*
 * Produces an image print job in a subclass's page description language and hands its data blocks
 * to the callback in sending order. The order is a header of PJL settings joined with the
 * language's job start, then one page block per source file, an optional white back page, the page
 * blocks again for extra copies, and a closing block. The closing block is also passed as the
 * cancel block. Subclasses supply only the fixed strings and the page encoding. This class decodes
 * and fits each page and writes it to a temporary file in cacheDir.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a PJL job of one page image per source file, in the language of the subclass. Duplex
 * jobs with an odd page count get a white last page; copies 2..n send the pages again.
 */
abstract class PDLImageBuilder extends PageDescriptionLanguageBuilder {

    /**
     * Written before the first PJL command of the job, and again before and after the closing EOJ
     * command.
     */
    static final String UEL = "\u001b%-12345X";

    PDLImageBuilder(Printer device, Callback callback) {
        super(device, callback);
    }

    /** The PJL language name and the language's own job start. */
    abstract String language();

    /**
     * Bytes sent once, right after the PJL header and before any page.
     */
    abstract String jobStart(PrintParameters parameters);

    /**
     * Header of one page block; it gets the page bitmap as written, so it can state its width and
     * height, and the dpi computed once per job.
     */
    abstract String pageStart(Bitmap page, int dpi, PrintParameters parameters);

    /**
     * Encodes the page's pixels into the page's temporary file; the caller buffers the stream and
     * closes it.
     */
    abstract void writePage(Bitmap page, OutputStream out) throws IOException;

    abstract String pageEnd();

    /**
     * Written once after all pages and copies, before the closing PJL commands.
     */
    abstract String jobEnd();

    @Override
    protected void buildDataBlocksInternal(Printer device, PrintParameters parameters, List<File> srcFiles, File cacheDir,
            PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        // The PJL settings and the language's job start go out as one block, so the printer is
        // told the language before any job data arrives.
        callback.OnDataBlockCreated(new PrintDataBlockJob(bytes(pjl(parameters) + jobStart(parameters)), false));

        // One dpi for both axes, the larger of the two: 300x600 gives 600. It is fixed here for
        // the whole job, from the resolution at this point.
        int dpi = Math.max(parameters.resolution.width, parameters.resolution.height);
        List<PrintDataBlock> pageBlocks = new ArrayList<>();
        // Size of the latest page, kept for the white page a duplex job may need after the loop.
        int lastWidth = 0, lastHeight = 0;
        for (int i = 0; i < srcFiles.size(); i++) {
            // Cancellation is checked only before each page, so a page already being built still
            // finishes.
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }
            Bitmap page = printableBitmap(device, parameters, srcFiles.get(i), dpi);
            lastWidth = page.getWidth();
            lastHeight = page.getHeight();
            pageBlocks.add(pageBlock(page, dpi, parameters, cacheDir));
            // The bitmap is recycled once its data is in the page file; the block keeps only the
            // file and the start and end bytes.
            page.recycle();
            // pageBlocks grows by one on each pass, so index i is the block just added.
            callback.OnDataBlockCreated(pageBlocks.get(i));
            // Percent of source files done, rounded down: with 3 files this reports 33, 66, then
            // 100.
            notifyCreationProgress((i + 1) * 100 / srcFiles.size());
        }
        // A duplex job with an odd count gets a white page the size of the last page, so three
        // files become four page blocks. With no files the count is even and nothing is added.
        if (parameters.duplex != Duplex.Simplex && srcFiles.size() % 2 == 1) {
            Bitmap white = Bitmap.createBitmap(lastWidth, lastHeight, Bitmap.Config.ARGB_8888);
            white.eraseColor(Color.WHITE);
            pageBlocks.add(pageBlock(white, dpi, parameters, cacheDir));
            callback.OnDataBlockCreated(pageBlocks.get(pageBlocks.size() - 1));
        }
        // Copies are made by handing the same page blocks again, in order, copyCount minus one
        // more times; a count of 0 or 1 sends them once. Every resend reads the same temporary
        // files.
        for (int i = 1; i < parameters.copyCount; i++) {
            for (PrintDataBlock block : pageBlocks) {
                callback.OnDataBlockCreated(block);
            }
        }

        // Closing bytes: the language's job end, then the EOJ command between two copies of the
        // escape sequence.
        byte[] end = bytes(jobEnd() + UEL + "@PJL EOJ\n" + UEL);
        callback.OnDataBlockCreated(new PrintDataBlockJob(end, false));
        // The same closing bytes double as the cancel block, so a cancelled job still ends the
        // language and the PJL job.
        callback.OnCancelBlockCreated(new PrintDataBlockCancel(end, true));
    }

    /**
     * Writes the pixels to a new temporary file in cacheDir and pairs it with the page start and
     * end strings. The start is computed from this same bitmap, so its sizes match the data
     * written.
     */
    private PrintDataBlockPage pageBlock(Bitmap page, int dpi, PrintParameters parameters, File cacheDir) throws IOException {
        File file = File.createTempFile("page", ".pdl", cacheDir);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writePage(page, out);
        }
        return new PrintDataBlockPage(bytes(pageStart(page, dpi, parameters)), bytes(pageEnd()), file);
    }

    private Bitmap printableBitmap(Printer device, PrintParameters parameters, File file, int dpi)
            throws IOException, OutOfMemoryException {
        // The image may come back decoded at a reduction when it did not fit in memory; the job's
        // resolution in parameters is then lowered before the printable area is sized.
        PrintImageUtil.DecodedBitmap decoded = PrintImageUtil.decodeFileToDecodedBitmap(file.getPath(), parameters);
        if (decoded == null || decoded.bitmap == null) {
            throw new IOException();
        }
        if (decoded.needRescalingToAdjust()) {
            decoded.updatePrintParametersWithDecodedInformation(parameters);
        }
        // The bitmap's size is this model's printable area on the paper times dpi, each truncated
        // to whole pixels.
        PrintMargin.PrintableArea area = parameters.margin.getPrintableArea(parameters.paperSize, device.modelType);
        return PrintImageUtil.createPrintableBitmap(decoded.bitmap, (int) (area.width * dpi), (int) (area.height * dpi),
                new PrintImageUtil.PrintImageParameters(parameters));
    }

    private String pjl(PrintParameters parameters) {
        // DUPLEX is OFF unless a flip is set; for a flip it is ON, followed by a BINDING line
        // naming the edge.
        String duplex = "OFF\n";
        if (parameters.duplex == Duplex.FlipOnLongEdge) {
            duplex = "ON\n@PJL SET BINDING=LONGEDGE\n";
        } else if (parameters.duplex == Duplex.FlipOnShortEdge) {
            duplex = "ON\n@PJL SET BINDING=SHORTEDGE\n";
        }
        // The OUTBIN line is left out entirely when the tray is Unknown.
        String outBin = parameters.paperEjectionTray == PaperEjectionTray.Unknown ? ""
                : "@PJL SET OUTBIN=" + parameters.paperEjectionTray.pclCommand + "\n";
        // The paper is named by its enum constant, upper-cased under Locale.US, so the result does
        // not depend on the device locale.
        return UEL + "@PJL JOB\n"
                + "@PJL SET PAPER=" + parameters.paperSize.name().toUpperCase(Locale.US) + "\n"
                + "@PJL SET DUPLEX=" + duplex
                + "@PJL SET SOURCETRAY=" + parameters.paperFeedingTray.brpclCommand + "\n"
                + outBin
                + "@PJL ENTER LANGUAGE=" + language() + "\n";
    }

    /**
     * ISO-8859-1 maps each char up to U+00FF to a single byte, so escape characters and command
     * text pass through byte for byte.
     */
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
