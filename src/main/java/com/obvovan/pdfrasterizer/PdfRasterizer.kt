/*
 * Renders the pages of a PDF into image files, with one, two or four pages placed on each image.
 * rasterize opens a PdfRenderer on the descriptor and draws every page into one reused bitmap,
 * using a matrix from buildMatrix and pageRect. It writes that bitmap through saveBitmap whenever
 * a sheet is full or the last page is drawn, then clears it for the next sheet. Any failure
 * becomes a PdfRasterizerException that is returned in Result and passed to onError; otherwise
 * onFinished receives the saved files.
 */
package com.obvovan.pdfrasterizer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.min

class PdfRasterizer {
    /**
     * Holds the settings for one run: layout is the number of PDF pages per image and must be 1, 2
     * or 4, fileNameFormat receives the image index, and rotateAlternate turns every second image
     * upside down.
     */
    class Option(
        val width: Int,
        val height: Int,
        val outputDir: File,
        val layout: Int = 1,
        val config: Bitmap.Config = Bitmap.Config.ARGB_8888,
        val compression: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        val quality: Int = 100,
        val fileNameFormat: String = "raster_image%d",
        val rotateAlternate: Boolean = false
    )

    /**
     * onPageCount reports output images, not PDF pages; after the run, either onFinished or
     * onError is called once.
     */
    interface RasterizeListener {
        fun onPageCount(count: Int)
        fun onPageSaved(file: File, index: Int)
        fun onFinished(files: Array<File>)
        fun onError(error: PdfRasterizerException)
    }

    /**
     * pages lists the files saved before any failure, so it can be non-empty even when error is
     * set.
     */
    class Result(val pages: Array<File>, val error: PdfRasterizerException?)

    fun rasterizeAsync(
        input: ParcelFileDescriptor,
        op: Option,
        listener: RasterizeListener
    ): Job {
        /**
         * Runs in GlobalScope, so the work is not tied to the caller's lifecycle and its results
         * reach the caller only through the listener.
         */
        return GlobalScope.launch(Dispatchers.Default) {
            rasterize(input, op, listener)
        }
    }

    fun rasterize(
        input: ParcelFileDescriptor,
        op: Option,
        listener: RasterizeListener?
    ): Result {
        val pageFileList: MutableList<File> = mutableListOf()
        var error: PdfRasterizerException? = null
        try {
            checkApiLevel()
            validateLayout(op)
            validateSize(op)

            // Open pdf
            PdfRenderer(input).use { renderer ->
                Log.d(TAG, "Pdf opened")
                val pageCount =
                    renderer.pageCount // pages number of Pdf document.
                // For example, 5 pages with layout 2 give ceil(2.5) = 3 images, and the last image
                // holds one page.
                val fileCount = ceil(pageCount / op.layout.toDouble()).toInt()

                val canvasBitmap: Bitmap
                try {
                    // One bitmap is reused for every sheet; at ARGB_8888 a 2000x3000 sheet needs
                    // about 24 MB, and a failed allocation becomes a PdfRasterizerException.
                    canvasBitmap = Bitmap.createBitmap(op.width, op.height, op.config)
                } catch (e: OutOfMemoryError) {
                    throw PdfRasterizerException("Out of Memory")
                } catch (e: Exception) {
                    throw PdfRasterizerException("Out of Memory", e)
                }
                val canvas = Canvas(canvasBitmap)
                canvas.drawColor(Color.WHITE)
                listener?.onPageCount(fileCount)

                var pageIndex = 0
                var pageIncrement = 0
                Log.d(TAG, "Rasterizing..")
                while (pageIndex < pageCount) {
                    Log.d(TAG, "Rasterize page:$pageIndex index:$pageIncrement")
                    renderer.openPage(pageIndex).use { page ->
                        val matrix = buildMatrix(
                            op,
                            pageIndex,
                            page.width,
                            page.height
                        )
                        page.render(
                            canvasBitmap,
                            null,
                            matrix,
                            PdfRenderer.Page.RENDER_MODE_FOR_PRINT
                        )

                        // With layout 4, a save follows pages 3, 7 and so on; a 6-page PDF also
                        // saves after page 5, leaving two slots white.
                        if ((pageIndex % op.layout == op.layout - 1) || pageIndex == pageCount - 1) {
                            val file = saveBitmap(canvasBitmap, op, pageIncrement)
                            listener?.onPageSaved(file, pageIncrement)
                            pageFileList.add(file)

                            // Without this clear, the previous sheet's pages would show through on
                            // the next sheet.
                            canvas.drawColor(Color.WHITE)
                            pageIncrement++
                        }
                    }
                    pageIndex++
                }
                canvasBitmap.recycle()
                Log.d(TAG, "Rasterizing finished")
            }
        } catch (e: PdfRasterizerException) {
            error = e
        } catch (e: IOException) {
            // Also reached when saveBitmap fails to write, because those failures are
            // IOExceptions.
            error = PdfRasterizerException("File cold not open", e)
        } catch (e: Exception) {
            error = PdfRasterizerException("Internal Error", e)
        } finally {
            // Closed here too when the options are refused before the renderer owns it.
            input.close()
        }
        error?.let {
            listener?.onError(it)
        } ?: run {
            listener?.onFinished(pageFileList.toTypedArray())
        }

        return Result(pageFileList.toTypedArray(), error)
    }

    @Throws(IOException::class, PdfRasterizerException::class)
    private fun saveBitmap(bitmap: Bitmap, option: Option, pageIncrement: Int): File {
        // Only these three formats map to an extension; any other format fails the run.
        val extension = when (option.compression) {
            Bitmap.CompressFormat.PNG -> ".png"
            Bitmap.CompressFormat.JPEG -> ".jpg"
            Bitmap.CompressFormat.WEBP -> ".webp"
            else -> throw PdfRasterizerException("Format not supported")
        }
        // With the default name format, image 0 becomes raster_image0 plus the extension, in
        // outputDir, and an existing file with that name is overwritten.
        val file = File(
            option.outputDir,
            String.format(option.fileNameFormat, pageIncrement) + extension
        )
        Log.d(TAG, "saveBitmap: $file")
        file.outputStream().use { out ->
            if (!bitmap.compress(
                    option.compression,
                    option.quality,
                    out
                )
            ) {
                throw IOException("File could not save")
            }
        }
        return file
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun checkApiLevel() {
        // PdfRenderer exists only from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw PdfRasterizerException("PdfRasterizer needs API 21 or higher")
        }
    }

    private fun validateLayout(option: Option) {
        when (option.layout) {
            1, 2, 4 -> {
            }
            else -> throw PdfRasterizerException("Invalid Parameter: Layout")
        }
    }

    private fun validateSize(option: Option) {
        if (option.width < 1) {
            throw PdfRasterizerException("Invalid Parameter: width")
        }
        if (option.height < 1) {
            throw PdfRasterizerException("Invalid Parameter: height")
        }
    }

    /**
     * For layout 2, the rect is given in the frame before buildMatrix's 90 degree turn, so x and y
     * are swapped: on a 600x1000 sheet, page 1 gets Rect(500, 0, 1000, 600), which after the turn
     * is the bottom half.
     */
    private fun pageRect(option: Option, pageIndex: Int): Rect {
        return when (option.layout) {
            1 -> {
                Rect(0, 0, option.width, option.height)
            }
            2 -> {
                val order = pageIndex % 2
                if (option.height >= option.width) {
                    Rect(
                        option.height * order / 2,
                        0,
                        option.height * order / 2 + (option.height / 2),
                        option.width
                    )
                } else {
                    Rect(
                        0,
                        option.width * order / 2,
                        option.height,
                        option.width * order / 2 + (option.width / 2)
                    )
                }
            }
            // Slots run in reading order: on a 1000x800 sheet, page 5 has order 1 and gets the
            // top-right Rect(500, 0, 1000, 400).
            4 -> {
                val order = pageIndex % 4
                val col = order % 2
                val row = order / 2
                Rect(
                    option.width * col / 2,
                    option.height * row / 2,
                    option.width * col / 2 + (option.width / 2),
                    option.height * row / 2 + (option.height / 2)
                )
            }
            else -> throw PdfRasterizerException("Layout(${option.layout} in 1) is not supported")
        }
    }

    private fun buildMatrix(option: Option, pageIndex: Int, pageWidth: Int, pageHeight: Int): Matrix {
        val rect = pageRect(option, pageIndex)
        val pageRotate = option.layout == 2
        // Only odd sheet indices flip: with layout 2, pages 2 and 3 form sheet 1.
        val rotate180 = option.rotateAlternate && (pageIndex / option.layout) % 2 == 1
        // Scales the page to fit inside its slot while keeping its aspect ratio: a 612x792 page in
        // a 500x400 slot gets min(0.817, 0.505) = 0.505, and the page is anchored at the slot's
        // top-left corner.
        val ratio = min(rect.width() / pageWidth.toFloat(), rect.height() / pageHeight.toFloat())
        val matrix = Matrix()

        matrix.postScale(ratio, ratio)
        matrix.postTranslate(rect.left.toFloat(), rect.top.toFloat())
        // A 90 degree turn maps (x, y) to (-y, x), which is why pageRect swaps the axes for layout
        // 2.
        matrix.postRotate(
            when (pageRotate) {
                true -> 90f
                else -> 0f
            }
        )
        // shift back into view after the 90 degree rotation
        matrix.postTranslate(
            when (pageRotate) {
                true -> option.width.toFloat()
                else -> 0f
            },
            0f
        )
        // A 180 degree turn maps (x, y) to (-x, -y); the shift that follows gives (width - x,
        // height - y), which flips the sheet in place.
        matrix.postRotate(
            when (rotate180) {
                true -> 180f
                else -> 0f
            }
        )
        matrix.postTranslate(
            when (rotate180) {
                true -> option.width.toFloat()
                else -> 0f
            },
            when (rotate180) {
                true -> option.height.toFloat()
                else -> 0f
            }
        )
        return matrix
    }

    companion object {
        private const val TAG = "PdfRasterizer"
    }
}
