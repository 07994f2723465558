/*
 * Checks the PDF rasterizer end to end under Robolectric. Each case builds a PDF with pdfbox whose
 * pages are white with one coloured corner, and rasterizes it through a file descriptor. It then
 * reads back the saved sheets and samples pixel colours to test page order, placement and
 * rotation. A listener records counts, files and errors, so invalid options are checked as
 * reported errors rather than thrown ones.
 */
package com.obvovan.pdfrasterizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfRasterizerTest {
    // page i is white with its top-left quarter in COLORS[i]
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.MAGENTA};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what the rasterizer reports. */
    private static class Listener implements PdfRasterizer.RasterizeListener {
        /**
         * Stays -1 until onPageCount is called. The 4-in-1 case shows the count is of sheets: five
         * pages give 2.
         */
        int pageCount = -1;
        /**
         * Stays null unless onFinished is called, which the error case relies on.
         */
        File[] files;
        PdfRasterizerException error;

        public void onPageCount(int count) { pageCount = count; }
        public void onPageSaved(File file, int index) { }
        public void onFinished(File[] files) { this.files = files; }
        public void onError(PdfRasterizerException error) { this.error = error; }
    }

    /** Rasterizes a PDF of {@code pages} 100x200 pt pages onto 100x200 px sheets. */
    private Listener rasterize(int pages, int width, int layout, boolean rotateAlternate) throws Exception {
        File pdf = tmp.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(100, 200));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The true flag reads COLORS[i] as ARGB, keeping its full alpha; more than
                    // five pages would run past the array.
                    content.setNonStrokingColor(new java.awt.Color(COLORS[i], true));
                    // PDF coordinates start at the bottom left, so a 50x100 rectangle at y 100
                    // fills the top-left quarter of the 100x200 page.
                    content.addRect(0, 100, 50, 100);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        Listener listener = new Listener();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)) {
            // The listener is read as soon as this call returns, so the test relies on every
            // report arriving before then; the descriptor closes just after.
            new PdfRasterizer().rasterize(fd, new PdfRasterizer.Option(width, 200, tmp.newFolder(), layout,
                    Bitmap.Config.ARGB_8888, Bitmap.CompressFormat.PNG, 100, "sheet%d", rotateAlternate), listener);
        }
        return listener;
    }

    /** Asserts the colour of each {x, y, colour} sample on the sheet. */
    private static void assertSheet(File sheet, int[][] samples) {
        Bitmap bitmap = BitmapFactory.decodeFile(sheet.getPath());
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        for (int[] s : samples) {
            // Colours are compared as hex strings, so a failure shows both ARGB values readably.
            assertEquals("pixel " + s[0] + "," + s[1] + " of " + sheet.getName(),
                    Integer.toHexString(s[2]), Integer.toHexString(bitmap.getPixel(s[0], s[1])));
        }
    }

    @Test
    public void rasterizesEachLayoutIntoSheets() throws Exception {
        Listener one = rasterize(2, 100, 1, false);
        assertEquals(2, one.pageCount);
        assertEquals(2, one.files.length);
        // On the second 1-up sheet, (25,50) lies in page 2's coloured quarter and (75,150) in its
        // white bottom-right quarter.
        assertSheet(one.files[1], new int[][]{{25, 50, Color.GREEN}, {75, 150, Color.WHITE}});

        // 2 in 1: pages turned 90 degrees, first page on the upper half, its top to the right
        Listener two = rasterize(3, 100, 2, false);
        // Three pages two to a sheet need two sheets; the second holds page 3 on its upper half
        // and leaves the lower half white.
        assertEquals(2, two.files.length);
        assertSheet(two.files[0], new int[][]{{75, 12, Color.RED}, {25, 12, Color.WHITE}, {75, 112, Color.GREEN}});
        assertSheet(two.files[1], new int[][]{{75, 12, Color.BLUE}, {75, 112, Color.WHITE}});

        // 4 in 1: left to right, then top to bottom; the last sheet holds only what is left
        Listener four = rasterize(5, 100, 4, false);
        assertEquals(2, four.pageCount);
        // Each page takes a 50x100 slot, so its coloured quarter is 25x50. That puts (12,25) on
        // page 1, (62,25) on page 2, (12,125) on page 3 and (62,125) on page 4, while (37,75)
        // falls in page 1's white part.
        assertSheet(four.files[0], new int[][]{{12, 25, Color.RED}, {62, 25, Color.GREEN},
                {12, 125, Color.BLUE}, {62, 125, Color.BLACK}, {37, 75, Color.WHITE}});
        assertSheet(four.files[1], new int[][]{{12, 25, Color.MAGENTA}, {62, 25, Color.WHITE}});
        // A last sheet that is only partly filled is no error.
        assertNull(four.error);
    }

    @Test
    public void rotateAlternateTurnsEverySecondSheet() throws Exception {
        Listener sheets = rasterize(3, 100, 1, true);
        // Sheets 1 and 3 stay upright. Sheet 2 is turned half a turn, so page 2's colour moves
        // from the top left at (25,50) to the bottom right at (75,150).
        assertSheet(sheets.files[0], new int[][]{{25, 50, Color.RED}, {75, 150, Color.WHITE}});
        assertSheet(sheets.files[1], new int[][]{{75, 150, Color.GREEN}, {25, 50, Color.WHITE}});
        assertSheet(sheets.files[2], new int[][]{{25, 50, Color.BLUE}});
    }

    @Test
    public void reportsBadParametersThroughListener() throws Exception {
        // A layout of 3 is rejected, while 1, 2 and 4 pass in the other tests.
        assertEquals("Invalid Parameter: Layout", rasterize(1, 100, 3, false).error.getMessage());
        Listener zero = rasterize(1, 0, 1, false);
        // A zero width is reported through onError, and onFinished is never called.
        assertEquals("Invalid Parameter: width", zero.error.getMessage());
        assertNull(zero.files);
    }
}
