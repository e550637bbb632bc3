/*
 * Builds bitmaps and sends them into the app's import pipeline. importFromFile decodes an image
 * file, paints a random translucent tint and 200 small dots over a copy, and imports it.
 * generatePlaceholder fetches a remote image of the requested size, or draws random circles if
 * that fails, and imports it into a chosen album. Decoding and drawing run on
 * SchedulerProvider.background(). The JPEG write and the import run after
 * observeOn(SchedulerProvider.mainThread()). A rewrite flag chooses the import route:
 * ImportExportService tasks, or the settings' importExportController.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import com.galtetor.core.rewrite.import_.ImportFile
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URL
import kotlin.math.min

object GeneratedImageImporter {

    /**
     * Eight distinct colours, so the background/foreground loop in createPlaceholderBitmap can
     * always find a second colour.
     */
    private val palette = listOf(Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN)
    /**
     * Seeded from the clock, so tints, dot positions and placeholder layouts differ from run to
     * run.
     */
    private val random = RandomSourceFactory.create(System.currentTimeMillis())
    private val tempDir = App.accountStore.getImportDirectory()
    /**
     * blockingGet runs when this object is first initialised, so the first use of any member waits
     * for the default manifest lookup.
     */
    private val rootAlbumId =
            App.session.mediaManifests().getDefaultManifest().blockingGet().manifestId()

    /**
     * decodeWithNoise runs in fromCallable, so a missing or undecodable file surfaces as an error
     * from the returned Completable rather than as a thrown exception.
     */
    fun importFromFile(context: Context, file: File): Completable {
        return Single
                .fromCallable { decodeWithNoise(file) }
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.mainThread())
                .flatMapCompletable { importBitmap(context, it) }
    }

    private fun decodeWithNoise(file: File): Bitmap {
        // Files inside the vault are encrypted and need the app key to be read
        val stream: InputStream = if (file.absolutePath.contains("galtetor"))
            App.session.createAccountStore().openFileStream(file)
        else
            FileInputStream(file)

        // use closes the stream after decoding. BitmapFactory returns null for non-image data, and
        // that null becomes an IllegalArgumentException.
        return stream.use { input ->
            (BitmapFactory.decodeStream(input)
                    ?: throw IllegalArgumentException("File is not a decodable image: ${file.name}"))
                    .let {
                        val p = Paint()
                        val w = it.width
                        val h = it.height
                        // The decoded image is copied onto a fresh ARGB_8888 bitmap, so the tint
                        // and dots are drawn on a mutable copy whatever config the decoder
                        // produced.
                        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        val c = Canvas(bm)
                        p.reset()
                        p.isAntiAlias = false
                        c.drawBitmap(it, 0f, 0f, p)
                        // An alpha of 40 out of 255 keeps the random wash about 16% opaque, so the
                        // picture stays visible underneath.
                        p.color = android.graphics.Color.argb(
                                40,
                                random.nextInt(255),
                                random.nextInt(255),
                                random.nextInt(255)
                        )
                        p.isAntiAlias = true
                        p.style = Paint.Style.FILL
                        // The tint covers the whole canvas. The dots below reuse the same
                        // translucent paint, so each dot shows as a slightly darker spot of that
                        // colour.
                        c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), p)
                        // Dot radius is 2% of the shorter side: a 1000x600 image gets 200 dots of
                        // radius 12 px at random positions.
                        for (i in 0 until 200) {
                            c.drawCircle(w * random.nextFloat(),
                                    h * random.nextFloat(),
                                    min(w,h) * .02f,
                                    p)
                        }
                        bm
                    }
        }
    }

    /**
     * When the rewrite flag is on, the URI path is used with no album, so importItem receives
     * null. Otherwise the task path is used with the default FolderType.MAIN album.
     */
    private fun importBitmap(context: Context, bitmap: Bitmap): CompletableSource {
        return if (App.instance.rewriteManager.shouldUseRewrite("GeneratedImageImporter"))
            importBitmapUri(bitmap)
        else
            importBitmapFile(context, bitmap)
    }

    /**
     * Defaults give a 200x200 image imported into the FolderType.MAIN album.
     */
    fun generatePlaceholder(
            context: Context,
            width: Int = 200,
            height: Int = 200,
            targetAlbumId: String = FolderType.MAIN.id
    ): Completable {
        return Single
                .fromCallable { createPlaceholderBitmap(width, height) }
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.mainThread())
                .flatMapCompletable { routeBitmapToAlbum(targetAlbumId, context, it) }
    }

    private fun createPlaceholderBitmap(width: Int, height: Int): Bitmap {
        // Any failure is caught, including network errors and the IllegalStateException for an
        // undecodable body, and the image is then drawn locally. No error reaches the caller from
        // this step.
        return try {
            URL("https://picsum.photos/$width/$height").openStream()
                    .use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalStateException("Remote placeholder is not a decodable image")
        } catch (e: Exception) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .also {
                        val c = Canvas(it)
                        val p = Paint()
                        p.style = Paint.Style.FILL
                        val bg = palette[random.nextInt(palette.size)]
                        // Pick a circle colour that differs from the background
                        var fg = bg
                        // Redraws until the foreground differs from the background. With eight
                        // distinct colours, each try succeeds with probability 7/8.
                        while (fg == bg) {
                            fg = palette[random.nextInt(palette.size)]
                        }
                        p.color = bg
                        c.drawRect(0f, 0f, width.toFloat(), height.toFloat(), p)
                        p.color = fg
                        // The circle count comes from random.nextInt(5, 20). Each radius is up to
                        // 20% of the shorter side, so a 200x200 placeholder gets circles of radius
                        // up to 40 px.
                        for (i in 0 until random.nextInt(5, 20)) {
                            c.drawCircle(
                                    width * random.nextFloat(),
                                    height * random.nextFloat(),
                                    min(width, height) * random.nextFloat() * .2f,
                                    p
                            )
                        }
                    }
        }
    }

    /**
     * Same flag check as importBitmap, but the caller's album id is passed down on both routes.
     */
    private fun routeBitmapToAlbum(targetAlbumId: String, context: Context, bitmap: Bitmap): CompletableSource {
        return if (App.instance.rewriteManager.shouldUseRewrite("GeneratedImageImporter"))
            importBitmapUri(bitmap, targetAlbumId)
        else
            importBitmapFile(context, bitmap, targetAlbumId)
    }

    private fun importBitmapFile(
            context: Context,
            bitmap: Bitmap,
            targetAlbumId: String = FolderType.MAIN.id
    ) = Completable.fromCallable {
        // Writes into the import directory, not the system temp dir. The generated_ prefix plus a
        // unique suffix keeps concurrent imports from sharing a file.
        val file = File.createTempFile("generated_", ".jpg", tempDir)
        file.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            // The bitmap is recycled as soon as it is compressed, so no caller may draw from it
            // after this Completable runs.
            bitmap.recycle()
        }
        // A single ImportStorageFileTask moves the JPEG from the root manifest's album into
        // targetAlbumId. The task is queued before startProcessing is called.
        ImportExportService.enqueueTasks(
                listOf(
                        ImportStorageFileTask(
                                rootAlbumId,
                                targetAlbumId,
                                file,
                                true
                        )
                )
        )
        ImportExportService.startProcessing(context)
    }

    private fun importBitmapUri(
            bitmap: Bitmap,
            targetAlbumId: String? = null
    ) = Completable.fromCallable {
        // Same JPEG write as importBitmapFile, at quality 90, with the bitmap recycled right after
        // compressing.
        val file = File.createTempFile("generated_", ".jpg", tempDir)
        file.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            bitmap.recycle()
        }
        // The file length is read after the output stream has closed, so it counts every written
        // byte. The outer Completable finishes once subscribeCompletableOnMain returns.
        App.settings.importExportController.importItem(
                FromWithinAppCancellation,
                ImportFile(
                        Uri.fromFile(file).toString(),
                        file.absolutePath,
                        file.length()
                ),
                targetAlbumId,
                DecoyMode.REAL
        ).subscribeCompletableOnMain()
    }
}
