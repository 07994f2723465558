package com.obvovan.sdk.libnative.print.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotates a JPEG file into another JPEG file.
 */
public final class NativePrintImageUtil {

    /**
     * Holds only static methods and is never instantiated.
     */
    private NativePrintImageUtil() {
    }

    /**
     * The source is width by height pixels; degree is 90, 180 or 270 clockwise. Returns false when
     * the source cannot be read or the result cannot be written.
     */
    public static boolean rotateImageFile(String srcJpeg, int width, int height, String dstJpeg, int degree) {
        Bitmap src = BitmapFactory.decodeFile(srcJpeg);
        if (src == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // width and height must not exceed the decoded image, or createBitmap throws. A 90 or 270
        // rotation swaps them in the output.
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        // The source is freed as soon as the rotated copy exists, so only one large bitmap is held
        // while encoding.
        src.recycle();
        try (FileOutputStream out = new FileOutputStream(dstJpeg)) {
            return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            rotated.recycle();
        }
    }
}
