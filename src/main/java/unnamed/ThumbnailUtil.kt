/*
 * Decodes image, video and PDF files into bitmaps scaled to one of two fixed sizes, writes them
 * out as JPEG files, and builds ImageRequest objects for showing media. Each public generator
 * picks a decoder (plain file reads, account-store streams, or a variant that adds loader
 * options), then passes the bitmap to one of two savers that try the JPEG write up to three times.
 * All state lives in the companion: sizes fixed once from the screen, a set of in-flight keys that
 * turns away a concurrent duplicate for the same path and kind, and ids of tasks whose thumbnail
 * passed a JPEG completeness check. Decoding and PDF rendering block the calling thread.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.WindowManager
import com.galtetor.app.App
import com.galtetor.core.io.jfif.JfifValidator
import com.radaee.pdf.Document
import com.radaee.pdf.Matrix
import com.radaee.util.PDFFileStream
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

class ThumbnailUtil {
    /**
     * Pixel width and height of a generated bitmap, as returned by the generators that report a
     * size.
     */
    data class ImageSize(val width: Int, val height: Int)

    /**
     * Holds every member and all shared state; its init block reads the window metrics through
     * App.instance, so App.instance must be set before anything here is first touched.
     */
    companion object ThumbnailGenerator {
        /** The companion under the name the media views read it by. */
        @JvmStatic val generator: ThumbnailGenerator get() = this

        /**
         * Ids of download tasks whose thumbnail file was found complete; validateThumbnail skips
         * these, and nothing in this class removes an id, so once a task passes, later calls
         * return at once for the life of the process.
         */
        private val validIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        /**
         * Keys from buildCacheKey for generations now running; Set.add returning false tells a
         * decoder that the same path and kind is already in progress, and it then returns null
         * rather than waiting. Backed by a ConcurrentHashMap so several threads can add and remove
         * keys.
         */
        private val inFlightIds = Collections.newSetFromMap(ConcurrentHashMap<Int, Boolean>())
        /**
         * Target edge in pixels for THUMBNAIL and any other kind except PREVIEW; set once in init.
         */
        private val thumbnailSize: Int
        /**
         * Target edge for PREVIEW, set in init to twice thumbnailSize.
         */
        private val previewSize: Int

        init {
            // 175 dp converted to pixels for this device's density, the nominal width of one grid
            // cell.
            val uiThumbnailWidth = DensityUtils.dpToPx(App.instance, 175)
            val width = run {
                val wm = App.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(displayMetrics)
                // Taking the shorter side makes the result the same whichever orientation the
                // device is in when the companion first loads.
                displayMetrics.widthPixels.coerceAtMost(displayMetrics.heightPixels)
            }
            // The width of a cell when the shorter screen side holds as many 175 dp cells as fit
            // (at least one), capped at 480 px; if that side is 1080 px and 175 dp comes to 525 px,
            // two cells of 540 px fit, which gives 480. Previews are always twice this value.
            thumbnailSize = ((width / (width / uiThumbnailWidth).coerceAtLeast(1)).coerceAtMost(480))
            previewSize = thumbnailSize * 2
        }

        /**
         * Reads the file through the account store (loadMediaBitmap) and writes it with saveJpeg;
         * videos and failed decodes write nothing and return silently.
         */
        @JvmStatic
        fun saveThumbnail(file: File, destination: File, widthPx: Int, heightPx: Int, resolution: FileKind, mimeType: String) {
            val bitmap = loadMediaBitmap(file, mimeType, resolution, widthPx, heightPx) ?: return
            saveJpeg(bitmap, destination)
        }

        /**
         * Reads the source straight from disk (decodeBitmap), writes it with saveBitmapWithRetry
         * and returns the bitmap's own dimensions, which can differ from width and height; returns
         * null when the source is missing or cannot be decoded.
         */
        @JvmStatic
        fun generateImageSize(source: File, destination: File, width: Int, height: Int, type: FileKind, mimeType: String): ImageSize? {
            val bitmap = decodeBitmap(source, mimeType, type, width, height) ?: return null
            saveBitmapWithRetry(bitmap, destination)
            // The size is returned even if all three write attempts failed and the destination was
            // deleted.
            return ImageSize(bitmap.width, bitmap.height)
        }

        /**
         * The check runs on the io scheduler and the returned subscription is discarded, so the
         * caller gets no result or completion signal.
         */
        @SuppressLint("CheckResult")
        fun validateInBackground(media: DownloadTask) {
            Observable.just(media)
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe {
                        validateThumbnail(media)
                    }
        }

        /**
         * Checks that the task's thumbnail exists and is a complete JFIF image; a good file
         * records the id in validIds, a bad one is deleted and observeFiles is called for
         * THUMBNAIL, which the log line calls regenerating. A failed check records nothing, so the
         * next call looks again.
         */
        private fun validateThumbnail(media: DownloadTask) {
            if (validIds.contains(media.id())) {
                return
            }

            val kind = FileKind.THUMBNAIL

            // file() can throw IllegalStateException; that case is logged and the method returns
            // without touching validIds.
            val thumb = try {
                media.file(kind)
            } catch (e: IllegalStateException) {
                ErrorLogger.error(e, "error validating thumbnail")
                return
            }
            if (!thumb.isFile || !JfifValidator.isComplete(thumb)) {
                ErrorLogger.log("Thumbnail invalid, regenerating (${thumb.absolutePath})")
                thumb.delete()
                media.observeFiles(kind)
            } else {
                validIds.add(media.id())
            }
        }

        /**
         * Draws page 0 into a bitmap sized by calculateBounds for the kind; the finally block
         * closes the document, so the Document passed in cannot be reused afterwards.
         */
        private fun renderPdfThumbnail(kind: FileKind, doc: Document): Bitmap? {
            val page = doc.GetPage(0)
            val originalWidth = doc.GetPageWidth(0);
            val originalHeight = doc.GetPageHeight(0)

            val bounds = calculateBounds(originalWidth, originalHeight, kind)

            // Filled white first so the page is drawn over white rather than over transparent
            // pixels.
            val bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            // Bounds came from the smaller of the two ratios and were then truncated to whole
            // pixels, so both ratios here are about equal; taking the larger makes the page cover
            // the bitmap. A 612 by 792 page at a 480 target gives bounds of roughly 370 by 480 and
            // a scale near 0.606.
            val scale = max(bounds.width() / originalWidth, bounds.height() / originalHeight)
            // The negative vertical scale flips the page, whose coordinates grow upward, into
            // bitmap rows that grow downward; the offsets centre the scaled page, the vertical one
            // adding the page height because of that flip.
            val matrix = Matrix(scale, -scale,
                    (bounds.width() - (originalWidth * scale)) / 2,
                    (bounds.height() + (originalHeight * scale)) / 2)

            try {
                // A false return is only logged, and the method then falls through to null.
                if (page.RenderToBmp(bmp, matrix)) {
                    return bmp
                } else {
                    ErrorLogger.log("Pdf thumbnail generation failed, ${bounds.width()} x ${bounds.height()}")
                }
            } finally {
                // Native matrix, page and document handles are freed whether rendering succeeded,
                // failed or threw.
                matrix.Destroy()
                page.Close()
                doc.Close()
            }
            return null
        }

        /**
         * Writes with Bitmaps.compressJpegToFile at quality 80, but only once the parent directory
         * exists or has just been made; with no parent path, or one that cannot be created,
         * nothing is written and nothing is logged.
         */
        private fun saveBitmapWithRetry(bmp: Bitmap, outputFile: File) {
            outputFile.parentFile?.let {
                if (it.mkdirs() || it.isDirectory) {
                    ErrorLogger.log("Saving generated image to %s", outputFile.absolutePath)
                    // up to three attempts, the file is removed if all of them fail
                    var retries = 0
                    // The counter is bumped before each check: three failures leave it at 4, while
                    // success on the third try stops the loop at 3, so the test below fires only
                    // when every attempt failed.
                    while (retries++ < 3 && !Bitmaps.compressJpegToFile(bmp, Bitmap.CompressFormat.JPEG, 80, outputFile)) {
                    }

                    if (retries > 3) {
                        outputFile.delete()
                    }
                }
            }
        }

        /**
         * PREVIEW gets previewSize; every other FileKind, THUMBNAIL included, falls to
         * thumbnailSize.
         */
        private fun getTargetSize(kind: FileKind): Int =
                when (kind) {
                    FileKind.PREVIEW -> previewSize
                    else -> thumbnailSize
                }

        /**
         * Any exception from building the request is logged and replaced by a NoOpImageRequest, so
         * this method does not throw on a failed construction.
         */
        fun createMediaView(media: DownloadTask, resolution: FileKind): ImageRequest {
            try {
                return ImageRequest(media, resolution)
            } catch (e: Exception) {
                ErrorLogger.error(e, "error displaying media")
            }

            return NoOpImageRequest()
        }

        /**
         * createCachedView and createUncachedView differ only in the boolean passed to
         * ImageRequest.
         */
        fun createCachedView(file: File): ImageRequest =
                ImageRequest(file, true)

        fun createUncachedView(file: File): ImageRequest =
                ImageRequest(file, false)

        /**
         * Fits the page inside a square of the target edge while keeping its aspect ratio; the
         * smaller ratio wins, so the longer side lands on the target. A 612 by 792 page at 480
         * scales by about 0.606 to roughly 370 by 480, with toInt dropping any fraction.
         */
        private fun calculateBounds(originalWidth: Float, originalHeight: Float, kind: FileKind): Rect {
            val target = getTargetSize(kind)
            val scale = min(target.toFloat() / originalWidth, target.toFloat() / originalHeight)
            return Rect(0, 0, (originalWidth * scale).toInt(), (originalHeight * scale).toInt())
        }

        /**
         * Hash of the path followed by the kind's name, so the same file asked for as THUMBNAIL
         * and as PREVIEW yields two keys and both can run at once.
         */
        private fun buildCacheKey(path: String, kind: FileKind) = "$path${kind.name}".hashCode()

        /**
         * Same decoder as generateImageSize, but saved with saveJpeg and with no size returned.
         */
        fun generateToFile(source: File, destination: File, width: Int, height: Int, type: FileKind, mimeType: String) {
            // Creates and saves a thumbnail jpg
            val bitmap = decodeBitmap(source, mimeType, type, width, height) ?: return
            saveJpeg(bitmap, destination)
        }

        /**
         * Claims the key before opening the document, so a second call for the same path and kind
         * returns null at once instead of rendering twice. The claim sits outside the try, so only
         * the call that added the key removes it.
         */
        private fun generatePdfBitmap(dataProvider: Document.PDFStream, path: String, kind: FileKind): Bitmap? {
            val key = buildCacheKey(path, kind)

            if (!inFlightIds.add(key)) {
                ErrorLogger.log("Prevented dupe generation request for %s (%s)", path, kind.name)
                return null
            }

            try {
                // blockingGet holds the calling thread until the document is open and page 0 is
                // rendered.
                return PdfSdk.openDocumentSingle(dataProvider)
                        .map { renderPdfThumbnail(kind, it) }
                        .blockingGet()
            } finally {
                inFlightIds.remove(key)
            }
        }

        /**
         * Same directory check and retry counting as saveBitmapWithRetry, but writes with
         * Bitmaps.compressJpeg.
         */
        private fun saveJpeg(bitmap: Bitmap, thumbnail: File) {
            thumbnail.parentFile?.let {
                if (it.mkdirs() || it.isDirectory) {
                    ErrorLogger.log("Saving generated image to %s", thumbnail.absolutePath)
                    // up to three attempts, the file is removed if all of them fail
                    var retries = 0
                    while (retries++ < 3 && !Bitmaps.compressJpeg(bitmap, Bitmap.CompressFormat.JPEG, 80, thumbnail)) {
                    }

                    if (retries > 3) {
                        thumbnail.delete()
                    }
                }
            }
        }

        /**
         * Reads through a store from App.session.createAccountStore() rather than from the path
         * directly; PDFs go through its PDF stream, and other non-video types go through its file
         * stream into decodeStreamBitmap.
         */
        private fun loadMediaBitmap(file: File, mediaType: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            val accountStore = App.session.createAccountStore()

            return when {
                // videos get no bitmap here
                MimeTypes.isVideo(mediaType) -> null
                MimeTypes.isPdf(mediaType) -> {
                    var bitmap: Bitmap? = null
                    // Opened before the try, so a failure here reaches the caller; once open, the
                    // stream is closed in finally when it is one of the two listed types.
                    val pdfStream = accountStore.openPdfStream(file)
                    try {
                        bitmap = generatePdfBitmap(pdfStream, file.absolutePath, kind)
                    } catch (e: IOException) {
                        ErrorLogger.warn(e, "Generation failed")
                    } finally {
                        when (pdfStream) {
                            is MediaPdfStream -> pdfStream.close()
                            is PDFFileStream -> pdfStream.close()
                        }
                    }
                    return bitmap
                }
                else -> {
                    // Any exception from opening or decoding becomes null through runCatching, and
                    // use closes the stream either way.
                    runCatching {
                        accountStore.openFileStream(file).use { stream ->
                            decodeStreamBitmap(stream, file.absolutePath, kind, width, height)
                        }
                    }.getOrNull()
                }
            }
        }

        /**
         * Reads straight from the file path; a missing file gives null before the type is even
         * checked.
         */
        private fun decodeBitmap(file: File, mediaType: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            if (!file.exists()) {
                return null
            }

            return when {
                // if stream is a video, return video thumb
                MimeTypes.isVideo(mediaType) -> {
                    // THUMBNAIL asks the platform for MINI_KIND and every other kind for
                    // FULL_SCREEN_KIND; either call may return null.
                    if (kind == FileKind.THUMBNAIL) {
                        ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                    } else {
                        ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                    }
                }
                MimeTypes.isPdf(mediaType) -> {
                    // The stream must be opened before rendering; use closes it after
                    // generatePdfBitmap returns or throws.
                    FileBackedPdfStream(file.absolutePath).use { // close() is called as per the use() block
                        it.open()
                        generatePdfBitmap(it, file.absolutePath, kind)
                    }
                }
                else -> {
                    // try to load directly from the file stream, falling back to loading from the file
                    var bitmap: Bitmap? =
                            runCatching {
                                FileInputStream(file).use { stream ->
                                    decodeStreamBitmap(stream, file.absolutePath, kind, width, height)
                                }
                            }.getOrNull()

                    // A null from the stream decoder, for any reason, leads to a second try that
                    // loads the file by path under the same path-and-kind key.
                    if (bitmap == null) {
                        bitmap = runCatching {
                            ErrorLogger.log("Unable to generate ${kind.name} from stream, accessing file")
                            generateBitmapFromFile(file, mediaType, kind, width, height)
                        }.getOrNull()
                    }

                    return bitmap
                }
            }
        }

        // Generates an image size and a thumbnail jpg
        fun generateImageSizeSafe(source: File, destination: File, width: Int, height: Int, type: FileKind, mimeType: String): ImageSize? {
            val bitmap = decodeBitmapSafe(source, mimeType, type, width, height) ?: return null
            saveBitmapWithRetry(bitmap, destination)
            return ImageSize(bitmap.width, bitmap.height)
        }

        /**
         * True for images, videos and PDFs, the types that have a dedicated thumbnail path in this
         * class.
         */
        fun isThumbnailable(mimetype: String) = MimeTypes.isImage(mimetype) || MimeTypes.isVideo(mimetype) || MimeTypes.isPdf(mimetype)

        /**
         * Mirrors decodeBitmap for video and PDF; for images, both the stream attempt and the
         * by-path fallback use the variants that carry extra request options.
         */
        private fun decodeBitmapSafe(file: File, mediaType: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            if (!file.exists()) {
                return null
            }

            return when {
                // if stream is a video, return video thumb
                MimeTypes.isVideo(mediaType) -> {
                    if (kind == FileKind.THUMBNAIL) {
                        ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                    } else {
                        ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                    }
                }
                MimeTypes.isPdf(mediaType) -> {
                    FileBackedPdfStream(file.absolutePath).use { // close() is called as per the use() block
                        it.open()
                        generatePdfBitmap(it, file.absolutePath, kind)
                    }
                }
                else -> {
                    // try to load directly from the file stream, falling back to loading from the file
                    var bitmap: Bitmap? =
                            runCatching {
                                FileInputStream(file).use { stream ->
                                    decodeStreamBitmapWithOptions(stream, file.absolutePath, kind, width, height)
                                }
                            }.getOrNull()

                    if (bitmap == null) {
                        bitmap = runCatching {
                            ErrorLogger.log("Unable to generate ${kind.name} from stream, accessing file")
                            generateGlideBitmap(file, mediaType, kind, width, height)
                        }.getOrNull()
                    }

                    return bitmap
                }
            }
        }

        /**
         * Loads an image by path through ImageLoader and blocks on submit().get(); only image
         * types with an existing file are tried, and any exception is logged and turns into null.
         */
        private fun generateBitmapFromFile(file: File, mediaType: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            if (!MimeTypes.isImage(mediaType) || !file.exists()) return null

            val key = buildCacheKey(file.absolutePath, kind)
            try {
                if (!inFlightIds.add(key)) {
                    ErrorLogger.log("Prevented dupe generation request for ${file.absolutePath} (${kind.name}))")
                    return null
                }

                // Same sizing rule as decodeStreamBitmap, worked through there.
                val size = getTargetSize(kind).let {
                    if (width > 0 && height > 0 && width <= it && height <= it) {
                        max(width, height)
                    } else {
                        it
                    }
                }
                ErrorLogger.log("Generating ${kind.name} at targeted size ${size}px")
                val bitmap = ImageLoader.with(App.instance)
                        .asBitmap()
                        .load(file)
                        .submit(size, size).get()
                if (bitmap == null) {
                    ErrorLogger.log("Generated image is null!")
                } else {
                    ErrorLogger.log("Generated ${bitmap.width} x ${bitmap.height} ${kind.name}")
                }
                return bitmap
            } catch (e: Exception) {
                ErrorLogger.warn(e, "Exception when generating ${kind.name} for ${file.absolutePath}")
            } finally {
                inFlightIds.remove(key)
            }

            return null
        }

        /**
         * Same as generateBitmapFromFile except that the request adds skipMemoryCache(true),
         * ImageOptions.thumbnailOptions and onlyRetrieveFromCache(true).
         */
        private fun generateGlideBitmap(file: File, mediaType: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            if (!MimeTypes.isImage(mediaType) || !file.exists()) return null

            val key = buildCacheKey(file.absolutePath, kind)
            try {
                if (!inFlightIds.add(key)) {
                    ErrorLogger.log("Prevented dupe generation request for ${file.absolutePath} (${kind.name}))")
                    return null
                }

                val size = getTargetSize(kind).let {
                    if (width > 0 && height > 0 && width <= it && height <= it) {
                        max(width, height)
                    } else {
                        it
                    }
                }
                ErrorLogger.log("Generating ${kind.name} at targeted size ${size}px")
                val bitmap = ImageLoader.with(App.instance)
                        .asBitmap().skipMemoryCache(true)
                        .apply(ImageOptions.thumbnailOptions)
                        .load(file)
                        .onlyRetrieveFromCache(true)
                        .submit(size, size).get()
                if (bitmap == null) {
                    ErrorLogger.log("Generated image is null!")
                } else {
                    ErrorLogger.log("Generated ${bitmap.width} x ${bitmap.height} ${kind.name}")
                }
                return bitmap
            } catch (e: Exception) {
                ErrorLogger.warn(e, "Exception when generating ${kind.name} for ${file.absolutePath}")
            } finally {
                inFlightIds.remove(key)
            }

            return null
        }

        /**
         * Hands the open stream to ImageLoader wrapped in an IdStream that carries the path, then
         * waits for the result with submit().get(); the caller owns the stream and closes it.
         */
        private fun decodeStreamBitmap(stream: InputStream, path: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            val key = buildCacheKey(path, kind)

            try {
                // we might get requests for the same thumbnail that need to be coordinated
                // to prevent dupe work, so put this file on the coordinator first
                if (!inFlightIds.add(key)) {
                    ErrorLogger.log("Prevented dupe generation request for $path (${kind.name}))")
                    return null
                }

                // prefer the given dimensions unless they exceed the target size
                val size = getTargetSize(kind).let {
                    // Both given dimensions must be positive and within the target, and then the
                    // larger is used: with a 480 target, 300 by 200 asks for 300, while 600 by 200
                    // or 0 by 200 asks for 480. The same value is passed to submit as both width
                    // and height.
                    if (width > 0 && height > 0 && width <= it && height <= it) {
                        max(width, height)
                    } else {
                        it
                    }
                }

                ErrorLogger.log("Generating ${kind.name} at targeted size ${size}px")

                val bitmap = ImageLoader.with(App.instance)
                        .asBitmap()
                        .load(IdStream(path, stream))
                        .submit(size, size).get()
                if (bitmap == null) {
                    ErrorLogger.log("Generated image is null!")
                } else {
                    ErrorLogger.log("Generated ${bitmap.width} x ${bitmap.height} ${kind.name}")
                }
                return bitmap
            } catch (e: Exception) {
                // Exceptions from the load, including ones raised by get(), are logged here and
                // the method returns null.
                ErrorLogger.warn(e, "Exception when generating")
            } finally {
                inFlightIds.remove(key)
            }

            return null
        }

        /**
         * Same as decodeStreamBitmap except that the request adds skipMemoryCache(true),
         * ImageOptions.thumbnailOptions and onlyRetrieveFromCache(true).
         */
        private fun decodeStreamBitmapWithOptions(stream: InputStream, path: String, kind: FileKind, width: Int, height: Int): Bitmap? {
            val key = buildCacheKey(path, kind)

            try {
                // we might get requests for the same thumbnail that need to be coordinated
                // to prevent dupe work, so put this file on the coordinator first
                if (!inFlightIds.add(key)) {
                    ErrorLogger.log("Prevented dupe generation request for $path (${kind.name}))")
                    return null
                }

                // prefer the given dimensions unless they exceed the target size
                val size = getTargetSize(kind).let {
                    if (width > 0 && height > 0 && width <= it && height <= it) {
                        max(width, height)
                    } else {
                        it
                    }
                }

                ErrorLogger.log("Generating ${kind.name} at targeted size ${size}px")

                val bitmap = ImageLoader.with(App.instance)
                        .asBitmap().skipMemoryCache(true)
                        .apply(ImageOptions.thumbnailOptions)
                        .load(IdStream(path, stream))
                        .onlyRetrieveFromCache(true)
                        .submit(size, size).get()
                if (bitmap == null) {
                    ErrorLogger.log("Generated image is null!")
                } else {
                    ErrorLogger.log("Generated ${bitmap.width} x ${bitmap.height} ${kind.name}")
                }
                return bitmap
            } catch (e: Exception) {
                ErrorLogger.warn(e, "Exception when generating")
            } finally {
                inFlightIds.remove(key)
            }

            return null
        }
    }
}
