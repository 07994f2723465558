package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns page images into bitmaps of the printable area.
 */
public class PrintImageUtil {
    /**
     * Largest step of reduction tried when a page image does not fit in memory at full size.
     */
    private static final int MAX_SAMPLE_SIZE = 8;

    /**
     * A decoded page image, with the reduction it was decoded at.
     */
    public static class DecodedBitmap {
        public Bitmap bitmap;
        private final int mSampleSize;

        DecodedBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            mSampleSize = sampleSize;
        }

        /**
         * True when the image had to be decoded reduced, so the job's resolution no longer fits it.
         */
        public boolean needRescalingToAdjust() {
            // A sample size of 1 means the image was decoded at full size.
            return mSampleSize > 1;
        }

        /**
         * Lowers the job's resolution by the reduction the image was decoded at, so the printable
         * bitmaps of this and later pages stay within memory.
         */
        public void updatePrintParametersWithDecodedInformation(PrintParameters parameters) {
            // Integer division by the sample size. For example, 600 at 4 gives 150, and 300 at 8
            // gives 37.
            parameters.resolution = new Resolution(parameters.resolution.width / mSampleSize,
                    parameters.resolution.height / mSampleSize);
        }
    }

    /**
     * How a page image is placed on the printable area.
     */
    public static class PrintImageParameters {
        final PrintScale scale;
        final PrintOrientation orientation;

        public PrintImageParameters(PrintParameters parameters) {
            scale = parameters.scale;
            orientation = parameters.orientation;
        }
    }

    /**
     * Decodes an image file, reduced by halves while it does not fit in memory. Null when the file
     * is no image or never fits.
     */
    public static DecodedBitmap decodeFileToDecodedBitmap(String path, PrintParameters parameters) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Tries 1, 2, 4 and 8, so there are at most four decodes.
        for (int sample = 1; sample <= MAX_SAMPLE_SIZE; sample *= 2) {
            options.inSampleSize = sample;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // A null decode means the file is no image. It returns null at once, without
                // trying smaller.
                return bitmap == null ? null : new DecodedBitmap(bitmap, sample);
            } catch (OutOfMemoryError e) {
                // try again smaller
            }
        }
        // Reached only when even the eighth size ran out of memory.
        return null;
    }

    /**
     * A new white bitmap of the given size with the image on it, centred, fitted to it unless the
     * scale is NoScaling, and turned a quarter when AutoRotation and the image's orientation
     * differs from the area's.
     */
    public static Bitmap createPrintableBitmap(Bitmap image, int width, int height, PrintImageParameters parameters) {
        Bitmap printable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printable);
        canvas.drawColor(Color.WHITE);

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Turns only when neither the image nor the area is square and their long sides lie
        // differently. For example, a 400 by 600 image turns on a 600 by 400 area.
        boolean rotate = parameters.orientation == PrintOrientation.AutoRotation
                && imageWidth != imageHeight && width != height
                && (imageWidth > imageHeight) != (width > height);
        Matrix matrix = new Matrix();
        if (rotate) {
            // The quarter turn maps (x, y) to (-y, x), which puts the image at x from -imageHeight
            // to 0. The shift brings it back to start at 0.
            matrix.postRotate(90);
            matrix.postTranslate(imageHeight, 0);
            // After turning, width and height swap for the fitting below.
            int swap = imageWidth;
            imageWidth = imageHeight;
            imageHeight = swap;
        }
        float scale = 1f;
        if (parameters.scale != PrintScale.NoScaling) {
            // The smaller ratio fits the whole image and keeps its aspect. For example, 1000 by
            // 500 into 2400 by 3300 gives min(2.4, 6.6) = 2.4.
            scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        }
        matrix.postScale(scale, scale);
        // Centres the image. With NoScaling, a larger image gets negative offsets and is cut off
        // on all sides.
        matrix.postTranslate((width - imageWidth * scale) / 2, (height - imageHeight * scale) / 2);
        // Filtering smooths the image when it is scaled.
        canvas.drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return printable;
    }

    /**
     * A new bitmap turned clockwise by 90, 180 or 270 degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) throws OutOfMemoryException {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        try {
            // OutOfMemoryError is turned into the checked OutOfMemoryException.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
    }

    /**
     * A white JPEG of the given size in the given folder.
     */
    public static File createWhiteJpegFile(int width, int height, File cacheDir) throws IOException {
        Bitmap white = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = File.createTempFile("white", ".jpg", cacheDir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Recycled even when compress throws. The file is returned either way.
            white.recycle();
        }
        return file;
    }
}
