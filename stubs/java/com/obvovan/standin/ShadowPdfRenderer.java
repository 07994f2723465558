// Stand-in for android.graphics.pdf.PdfRenderer on the Robolectric host, which has no PDF
// renderer: a Robolectric shadow (declared in robolectric.properties) that hands the work to
// Apache PDFBox, so PdfRasterizer runs unchanged.
package com.obvovan.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // read the whole file from its start; the descriptor stays open and belongs to the caller
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) {
            // keep reading
        }
        document = Loader.loadPDF(bytes.array());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        // Only the PDFBox document is closed here, while Android's PdfRenderer owns the descriptor
        // it was given and closes it as well.
        document.close();
    }

    /** PdfRenderer.Page: size in points and rendering through the caller's matrix. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private float width;
        private float height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
            PDPage page = owner.document.getPage(index);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            width = turned ? box.getHeight() : box.getWidth();
            height = turned ? box.getWidth() : box.getHeight();
        }

        @Implementation
        protected int getWidth() {
            return (int) width;
        }

        @Implementation
        protected int getHeight() {
            return (int) height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The destination's config is not checked, and a null transform gets no fit-to-clip
            // scaling, unlike Android, which rejects bitmaps that are not ARGB_8888 and fits the
            // page to the clip when no transform is given.
            Matrix matrix = new Matrix(transform);
            // render at the scale the matrix asks for, then draw that image through the matrix
            float[] v = {1, 0, 0, 1};
            matrix.mapVectors(v);
            float scale = Math.max(1e-3f, Math.max((float) Math.hypot(v[0], v[1]), (float) Math.hypot(v[2], v[3])));
            BufferedImage image;
            try {
                image = owner.renderer.renderImage(index, scale, ImageType.ARGB,
                        renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int w = image.getWidth();
            int h = image.getHeight();
            Bitmap pageBitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
            matrix.preScale(width / w, height / h);
            Canvas canvas = new Canvas(destination);
            if (destClip != null) {
                canvas.clipRect(destClip);
            }
            canvas.drawBitmap(pageBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            pageBitmap.recycle();
        }

        @Implementation
        protected void close() {
        }
    }
}
