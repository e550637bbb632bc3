/*
 * Makes one bitmap from a stream. decode first reads it as an image, and when BitmapFactory
 * returns null it reopens the stream and renders the first page of a PDF instead. loadInto sends a
 * file path through the same route into an ImageView.
 */
package com.galtetor.app.rewrite.redesign.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import java.io.File
import java.io.InputStream

/** Bitmaps for lock-style backgrounds: decoded images, or a PDF's first page. */
object PvBitmapFactory {

    /** [open] is called again for each attempt, so it must return a fresh stream each time. */
    fun decode(open: () -> InputStream): Bitmap =
        open().use { BitmapFactory.decodeStream(it) } ?: renderFirstPdfPage(open)

    fun loadInto(path: String, view: ImageView) {
        view.setImageBitmap(decode { File(path).inputStream() })
    }

    /**
     * PdfRenderer reads from a seekable file descriptor, so the stream is first copied into a temp
     * file.
     */
    private fun renderFirstPdfPage(open: () -> InputStream): Bitmap {
        val file = File.createTempFile("pdf_page_", ".pdf")
        try {
            open().use { input -> file.outputStream().use { input.copyTo(it) } }
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                renderer.openPage(0).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    // Parts of the page that render leaves untouched stay white.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // Returning here closes the page, then the renderer, before finally deletes
                    // the temp file.
                    return bitmap
                }
            }
        } finally {
            file.delete()
        }
    }
}
