package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Soft focusing: scales an image with filtering onto white, so the later halftone sees smooth
 * edges.
 */
class ConvertImage {

    /**
     * @return the decoded image, or null when the file cannot be decoded
     */
    static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Always returns a new bitmap; the caller recycles the source.
     */
    Bitmap convert(Bitmap src, float scale) {
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }
}
