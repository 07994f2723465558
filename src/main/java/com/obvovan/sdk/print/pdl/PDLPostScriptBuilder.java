/*
 * Encodes each page for a PostScript printer as a full-colour JPEG drawn by colorimage. The page
 * block saves the graphics state, then places and scales the image so it keeps its pixel size at
 * the job's dpi in the middle of the paper. The image data follows inline as hex text. The end
 * block restores the state and prints the page.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * PostScript: each page is one JPEG image (hex text through DCTDecode) centred on the paper at
 * the job's resolution.
 */
class PDLPostScriptBuilder extends PDLImageBuilder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    PDLPostScriptBuilder(Printer device, Callback callback) {
        super(device, callback);
    }

    @Override
    String language() {
        return "POSTSCRIPT";
    }

    @Override
    String jobStart(PrintParameters parameters) {
        return "%!PS-Adobe-3.0\n";
    }

    @Override
    String pageStart(Bitmap page, int dpi, PrintParameters parameters) {
        int w = page.getWidth(), h = page.getHeight();
        // Image size in points, at 72 per inch: 600 pixels at 300 dpi give 144.
        double pw = 72.0 * w / dpi, ph = 72.0 * h / dpi;
        // Locale.US keeps the dot as the decimal separator that PostScript reads. Each offset is
        // half of what is left when the image size is taken from the paper size times 72. The
        // matrix [w 0 0 -h 0 h] makes sample rows run top down, matching the bitmap's row order.
        return String.format(Locale.US, "gsave\n%.2f %.2f translate\n%.2f %.2f scale\n"
                        + "%d %d 8 [%d 0 0 -%d 0 %d] currentfile /ASCIIHexDecode filter /DCTDecode filter false 3 colorimage\n",
                (parameters.paperSize.width * 72 - pw) / 2, (parameters.paperSize.height * 72 - ph) / 2, pw, ph,
                w, h, w, h, h);
    }

    @Override
    void writePage(Bitmap page, OutputStream out) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 100; the bitmap's alpha is not carried into the data.
        page.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // One output line holds 64 hex digits for 32 bytes, then the newline fixed at index 64.
        byte[] line = new byte[65];
        line[64] = '\n';
        int n = 0;
        for (byte b : jpeg.toByteArray()) {
            // The masks drop the sign extension of negative bytes, so byte 0xFF gives F and F
            // rather than a negative index.
            line[n++] = (byte) HEX[(b >> 4) & 0xF];
            line[n++] = (byte) HEX[b & 0xF];
            if (n == 64) {
                out.write(line);
                n = 0;
            }
        }
        // The last partial line goes out without its newline, and '>' ends the ASCIIHexDecode
        // data.
        out.write(line, 0, n);
        out.write('>');
    }

    @Override
    String pageEnd() {
        // The leading newline separates the hex data from grestore.
        return "\ngrestore\nshowpage\n";
    }

    @Override
    String jobEnd() {
        return "%%EOF\n";
    }
}
