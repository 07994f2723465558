/*
 * Encodes each page for a PCL printer as a black-and-white raster. The job starts and ends with a
 * printer reset. Each page block sets the resolution, moves to the page origin, gives the raster
 * width and starts raster graphics. The page file holds one transfer command per pixel row, and
 * the end block closes the raster and ejects the page.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Monochrome PCL: each page is an uncompressed 1-bit raster graphic at the job's resolution,
 * placed at the top left of the logical page; a pixel darker than mid grey prints black.
 */
class PDLPclBuilder extends PDLImageBuilder {

    private static final String ESC = "\u001b";

    PDLPclBuilder(Printer device, Callback callback) {
        super(device, callback);
    }

    @Override
    String language() {
        return "PCL";
    }

    @Override
    String jobStart(PrintParameters parameters) {
        return ESC + "E";
    }

    @Override
    String pageStart(Bitmap page, int dpi, PrintParameters parameters) {
        // *t sets the raster resolution, *p0x0Y moves to position 0,0, *r…S gives the row width in
        // pixels and *r1A starts the raster at the current position.
        return ESC + "*t" + dpi + "R" + ESC + "*p0x0Y" + ESC + "*r" + page.getWidth() + "S" + ESC + "*r1A";
    }

    @Override
    void writePage(Bitmap page, OutputStream out) throws IOException {
        int[] pixels = new int[page.getWidth()];
        // Eight pixels per byte, rounded up: a 100-pixel row needs 13 bytes, and its last four
        // bits stay 0, which is white.
        byte[] row = new byte[(pixels.length + 7) / 8];
        // Every row has the same length, so one transfer command header serves them all.
        byte[] command = bytes(ESC + "*b" + row.length + "W");
        for (int y = 0; y < page.getHeight(); y++) {
            page.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
            // The buffer is reused, so bits left from the previous row are cleared first.
            Arrays.fill(row, (byte) 0);
            for (int x = 0; x < pixels.length; x++) {
                int p = pixels[x];
                // The weights sum to 1000, so this compares luminance times 1000 with 128 times
                // 1000; alpha is ignored. Pure red gives 76245 and prints black, while a grey of
                // 128 gives exactly 128000 and stays white.
                if (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
                    // Most significant bit first: pixel 9 sets 0x40 in byte 1.
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(command);
            out.write(row);
        }
    }

    @Override
    String pageEnd() {
        // Ends the raster, then a form feed ejects the page.
        return ESC + "*rB\f";
    }

    @Override
    String jobEnd() {
        return ESC + "E";
    }
}
