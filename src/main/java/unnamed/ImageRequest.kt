/*
 * Loads an image file into an ImageView through the image loader, configured by chained builder
 * calls. into() cancels any earlier load, then opens the file and the optional thumbnail as
 * streams inside a Single through loadStreams. The streams are decrypted with the app key when the
 * request is encrypted and the file belongs to the vault. bindImage then builds a main request
 * with the thumbnail request attached and applies scale, quality, placeholder, rotation, size and
 * signature. This code owns the streams until the loader takes them: each early exit in bindImage
 * closes both, and the listeners close a stream once its request reports ready or failed.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * media may be null, and into() then does nothing. encrypted leads to decryption only when the
 * file is also in the vault, as decided in loadStreams.
 */
open class ImageRequest(private val media: File?, private val encrypted: Boolean) {
    /**
     * Used only to ask whether media is a vault file. init creates one for each request.
     */
    private val vault: ScopedStorageMigrationManager
    /**
     * Holds the current load subscription, so a new into() call or the view's detach can cancel
     * it.
     */
    private val disposables = CompositeDisposable()
    private var placeholder: Drawable? = null
    /**
     * Used only when no placeholder drawable is set. A value of -1 turns the placeholder off.
     */
    @DrawableRes private var placeholderRes = DrawableIds.PLACEHOLDER
    private var scaleType = ScaleType.CENTER_CROP
    private var highQuality = false
    private var skipMemoryCache = false
    private var errorListener: Consumer<Exception?>? = null
    private var completion: Runnable? = null
    private var retryOnFail = false
    private var originalSize = false
    private var rotation: Int = 0
    private var thumbnail: File? = null
    private var signature: Int? = null

    /**
     * -1 means no size override. bindImage overrides only when both are positive and originalSize
     * is false.
     */
    private var width = -1
    private var height = -1

    /**
     * Resolves the file for the given resolution and always treats it as encrypted.
     */
    constructor(media: DownloadTask, resolution: FileKind) : this(media.getFileFor(resolution), true)

    init {
        vault = App.session.createAccountStore()
    }

    open fun withHighQuality(): ImageRequest {
        highQuality = true
        return this
    }

    /**
     * Follows ContextWrapper.baseContext links recursively until an Activity turns up. It returns
     * null for a null context or for a chain that ends in a non-wrapper. Example: a
     * ContextThemeWrapper around an activity returns that activity.
     */
    fun findActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }

        if (context is FragmentActivity) {
            return context
        }

        if (context is Activity) {
            return context
        }

        if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }

        return null
    }

    open fun withCenterCrop(): ImageRequest {
        scaleType = ScaleType.CENTER_CROP
        return this
    }

    open fun withFitCenter(): ImageRequest {
        scaleType = ScaleType.FIT_CENTER
        return this
    }

    @SuppressLint("CheckResult")
    open fun into(target: ImageView) {
        // Unsubscribes any previous requests
        disposables.clear()

        // Copied to a local so the null check smart-casts. A missing file ends the call without
        // running the completion or the error listener.
        val f = media
        if (f == null || !f.exists()) {
            // Don't know what to display, but we're done
            return
        }

        // Clear out any disposables on detach of view
        target.runOnDetach { disposables.clear() }

        // Captured before the async work. loadStreams opens a thumbnail only when this is
        // non-null.
        val thumbnailPath = thumbnail?.absolutePath

        val originalPath = f.absolutePath
        // The streams are opened inside the Single, so an exception from loadStreams for the main
        // file becomes the Single's error instead of escaping into().
        val single = Single.fromCallable<Pair<InputStream, InputStream?>> { loadStreams(thumbnailPath) }

        // Subscribes with disposables, the same set that into() and the detach callback clear.
        single.subscribeTracked(disposables) { pair -> bindImage(target, this, originalPath, thumbnailPath, pair) }
    }

    fun onError(action: (Exception) -> Unit): ImageRequest {
        // Stored for bindImage, which calls it only when the main request fails and never for a
        // thumbnail failure.
        errorListener = Consumer { e -> action(e!!) }
        return this
    }

    open fun onComplete(action: Runnable?): ImageRequest {
        completion = action
        return this
    }

    fun onCompleteAction(action: () -> Unit): ImageRequest {
        completion = Runnable { action() }
        return this
    }

    /* The builder steps under the names the media views call them by. */
    fun build(): ImageRequest = this

    fun placeholder(drawable: Drawable?): ImageRequest = withPlaceholder(drawable)

    fun thumbnail(thumbnailMedia: File?): ImageRequest = withThumbnail(thumbnailMedia)

    fun fitCenter(): ImageRequest = withFitCenter()

    fun centerCrop(): ImageRequest = withCenterCrop()

    fun onSuccess(action: () -> Unit): ImageRequest = onCompleteAction(action)

    /** A new version makes the loader load the file again instead of reusing its cached image. */
    fun signature(version: Int): ImageRequest {
        signature = version
        return this
    }

    open fun withExifOrientation(exifOrientation: Int): ImageRequest {
        // Stores the rotation derived from the EXIF value. bindImage applies it only when it is
        // above zero.
        rotation = ExifUtils.rotationFor(exifOrientation)
        return this
    }

    open fun withPlaceholder(drawable: Drawable?): ImageRequest {
        placeholder = drawable
        return this
    }

    open fun withThumbnail(thumbnailMedia: File?): ImageRequest {
        thumbnail = thumbnailMedia
        return this
    }

    enum class ScaleType {
        FIT_CENTER, CENTER_CROP
    }

    companion object {
        /**
         * Receives the opened streams and must either hand them to the loader or close both. Each
         * path that starts no load closes them first.
         */
        private fun bindImage(view: ImageView, request: ImageRequest, path: String?, thumbnailPath: String?,
                              streams: Pair<InputStream, InputStream?>) {
            val originalStream = streams.first
            val thumbStream = streams.second

            val context = view.context ?: return closeStreams(streams)
            val activity = request.findActivity(context) ?: return closeStreams(streams)

            // A finishing or destroyed activity gets no load; only its streams are closed.
            if (activity.isFinishing || activity.isDestroyed) {
                closeStreams(streams)
                return
            }

            // Clears the loader's earlier request on this view before the new one is built.
            ImageLoader.with(activity).clear(view)
            val builder: RequestBuilder<Drawable>
            try {
                // path is the file's absolutePath and is never null here. IdStream pairs it with
                // the stream so the listeners can log the id and close the stream. An
                // IllegalStateException from the loader ends the call with both streams closed.
                builder = ImageLoader.with(activity).load(IdStream(path!!, originalStream))
            } catch (e: IllegalStateException) {
                closeStreams(streams)
                return
            }

            val thumbnailBuilder : RequestBuilder<Drawable>?
            if (thumbStream != null) {
                // Built only when loadStreams opened a thumbnail. That happens only for a non-null
                // path, so thumbnailPath is non-null here.
                thumbnailBuilder = ImageLoader.with(activity).load(IdStream(thumbnailPath!!, thumbStream))
            } else {
                thumbnailBuilder = null
            }

            var transitionBuilder: RequestBuilder<Drawable>? = null
            var placeholderBuilder: RequestBuilder<Drawable>
            // The main and thumbnail requests get the same scale mode, so the thumbnail is framed
            // like the final image.
            if (request.scaleType == ScaleType.FIT_CENTER) {
                if (thumbnailBuilder != null) transitionBuilder = thumbnailBuilder.fitCenter()
                placeholderBuilder = builder.fitCenter()
            } else {
                placeholderBuilder = builder.centerCrop()
                if (thumbnailBuilder != null) transitionBuilder = thumbnailBuilder.centerCrop()
            }

            // skipMemoryCache is applied to both requests alike.
            placeholderBuilder.skipMemoryCache(request.skipMemoryCache)
            transitionBuilder?.skipMemoryCache(request.skipMemoryCache)

            // Encrypted requests always get STANDARD, even after withHighQuality. For example,
            // highQuality true with encrypted true takes the else branch.
            if (request.highQuality && !request.encrypted) {
                placeholderBuilder.apply(ImageOptions.HIGH_QUALITY)
                transitionBuilder?.apply(ImageOptions.HIGH_QUALITY)
            } else {
                placeholderBuilder.apply(ImageOptions.STANDARD)
                transitionBuilder?.apply(ImageOptions.STANDARD)
            }

            // An explicit drawable wins over the resource id. Placeholders go on the main request
            // only.
            if (request.placeholder != null) {
                placeholderBuilder.placeholder(request.placeholder)
            } else if (request.placeholderRes != -1) {
                placeholderBuilder.placeholder(request.placeholderRes)
            }

            // A rotation of zero or less leaves both requests untransformed. The same transform
            // goes on both, so the thumbnail matches the final image.
            if (request.rotation > 0) {
                val rotator = RotateFlipTransform(request.rotation, false)

                placeholderBuilder = placeholderBuilder.transform(rotator)
                transitionBuilder?.transform(rotator)
            }

            // SIZE_ORIGINAL asks for the source's own dimensions.
            if (request.originalSize) {
                placeholderBuilder.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            } else if (request.width > 0 && request.height > 0) {
                // Width and height take effect only when both are positive. With the defaults of
                // -1, no override is set.
                placeholderBuilder.override(request.width, request.height)
            }

            placeholderBuilder.dontAnimate()
            transitionBuilder?.dontAnimate()
            // The signature is set on the main request only; the thumbnail request carries none.
            request.signature?.let { placeholderBuilder.signature(ObjectKey(it)) }

            // The thumbnail listener only closes its stream and logs. Thumbnail failures never
            // reach errorListener.
            if (transitionBuilder != null) {
                transitionBuilder.listener(object : RequestListenerAdapter<Drawable>() {
                    override fun onModelReady(model: Any) {
                        StreamCloser.close((model as IdStream).stream)
                    }

                    override fun onModelFailed(model: Any, e: Exception?) {
                        StreamCloser.close((model as IdStream).stream)
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        ErrorLogger.info("Loaded " + (model as IdStream).id
                                + " as " + dataSource)
                        return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
                    }
                })
            }

            val finalPlaceholder = placeholderBuilder

            // Attaches the thumbnail request, or null when no thumbnail stream was opened.
            finalPlaceholder.thumbnail(transitionBuilder)
            finalPlaceholder.listener(object : RequestListenerAdapter<Drawable>() {
                override fun onModelReady(model: Any) {
                    StreamCloser.close((model as IdStream).stream)
                }

                // A main-request failure is logged, its stream is closed, and then the caller's
                // error listener runs if one was set.
                override fun onModelFailed(model: Any, e: Exception?) {
                    val idStream = model as IdStream
                    ErrorLogger.warn(e, "Display failed for %s", idStream.id)
                    StreamCloser.close(idStream.stream)
                    request.errorListener?.accept(e)
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                             dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    ErrorLogger.info("Loaded " + (model as IdStream).id
                            + " as " + dataSource)
                    return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
                }
            })

            // Wraps the standard drawable target so the completion can run after a non-null
            // drawable is set.
            finalPlaceholder.into(object : DrawableImageViewTarget(view) {
                override fun setResource(resource: Drawable?) {
                    super.setResource(resource)

                    // completion runs on every non-null setResource call, not once per request.
                    if (resource != null) {
                        request.completion?.run()
                    }
                }
            })
        }

        /**
         * Closes both streams of a pair; used on each early exit of bindImage.
         */
        private fun closeStreams(streams: Pair<InputStream, InputStream?>) {
            StreamCloser.close(streams.first)
            StreamCloser.close(streams.second)
        }
    }

    /**
     * Opens the main stream and the optional thumbnail stream. A failure on the main file is
     * logged and rethrown. A failure on the thumbnail is only logged and leaves it null, so the
     * image loads without a thumbnail.
     */
    private fun loadStreams(thumbnailPath: String?): Pair<InputStream, InputStream?> {
        val originalStream: InputStream
        var thumbStream: InputStream? = null

        // media is non-null when reached through into(), which returns early on null. The vault
        // check of the main file also decides how the thumbnail is opened.
        val isFileInVault = vault.isGaltetorFile(media!!)

        // Decrypts only when both conditions hold. An encrypted request for a file outside the
        // vault is read as plain bytes.
        if (encrypted && isFileInVault) {
            try {
                originalStream = StreamFactory.openEncryptedInput(media, App.key)
            } catch (e: IOException) {
                ErrorLogger.error(e, "Unable to start loading image!")
                ScopedStorageReporter.reportScopedStorageFailure(e, media, "display")
                throw e
            }
        } else {
            try {
                originalStream = FileInputStream(media)
            } catch (e: FileNotFoundException) {
                ErrorLogger.error(e, "File not found!")
                throw e
            }

        }

        if (thumbnailPath != null) {
            if (encrypted && isFileInVault) {
                try {
                    thumbStream = StreamFactory.openEncryptedInput(thumbnail, App.key)
                } catch (e: IOException) {
                    ErrorLogger.info("Unable to get stream for thumbnail")
                }

            } else {
                try {
                    thumbStream = FileInputStream(thumbnail!!)
                } catch (e: IOException) {
                    ErrorLogger.info("Unable to get stream for thumbnail")
                }

            }
        }
        return Pair(originalStream, thumbStream)
    }
}
