/*
 * Stand-in for the outside PDF library AndrJFPDFEMB that the label-printer SDK calls (PdfPrint,
 * Printer.getPDFPages): only the called static members, written here from their callers, with
 * Apache PDFBox doing the work. Pages are rendered into the label SDK's pixel file: 32-bit ARGB
 * ints, little-endian, row-major, no header.
 */
package com.Foxit.AndJFPDFEMB;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AndrJFPDFEMB {

    private static PDDocument sDocument;
    private static PDPage sPage;

    /** @return 1 when the file is a PDF that may be printed, 0 otherwise */
    public static int a(String path) {
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            return document.getCurrentAccessPermission().canPrint() ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** @return the page count, 0 on failure */
    public static int b(String path) {
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            return document.getNumberOfPages();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Renders page pageIndex (0-based) on white, stretched to width x height pixels, into the
     * pixel file outFile. @return 0 on success
     */
    public static int a(String path, int pageIndex, int width, int height, String outFile) {
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            PDPage page = document.getPage(pageIndex);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            new PDFRenderer(document).renderPageToGraphics(pageIndex, graphics,
                    width / pageWidth(page), height / pageHeight(page));
            graphics.dispose();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            buffer.asIntBuffer().put(pixels);
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                out.write(buffer.array());
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    /** Library start. @return 0 */
    public static int a(int memorySize) {
        return 0;
    }

    /** Library end. */
    public static void a() {
        b();
    }

    /** Opens the document for LoadPage. @return 0 on success */
    public static int a(String path, String password) {
        try {
            sDocument = password == null ? Loader.loadPDF(new File(path)) : Loader.loadPDF(new File(path), password);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Closes the open document. */
    public static void b() {
        ClosePage();
        if (sDocument != null) {
            try {
                sDocument.close();
            } catch (IOException e) {
                // nothing left to release
            }
            sDocument = null;
        }
    }

    /** @return 0 when page pageIndex (0-based) of the open document is loaded */
    public static int LoadPage(int pageIndex) {
        if (sDocument == null || pageIndex < 0 || pageIndex >= sDocument.getNumberOfPages()) {
            return 1;
        }
        sPage = sDocument.getPage(pageIndex);
        return 0;
    }

    public static void ClosePage() {
        sPage = null;
    }

    /** Width of the loaded page as shown (rotation applied), in points. */
    public static int GetPageSizeW() {
        return Math.round(pageWidth(sPage));
    }

    /** Height of the loaded page as shown (rotation applied), in points. */
    public static int GetPageSizeH() {
        return Math.round(pageHeight(sPage));
    }

    private static float pageWidth(PDPage page) {
        return page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    private static float pageHeight(PDPage page) {
        return page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }
}
