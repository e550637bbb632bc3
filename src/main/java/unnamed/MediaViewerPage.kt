/*
 * Shows one gallery item in a ViewPager2 page as a rendered PDF, a preview image, a thumbnail or
 * an empty placeholder. showExistingMedia first runs checkPreviewable, then either opens the
 * cached file through chained PdfSdk Singles or falls back to the image loaders, calling
 * removeMedia once something is shown. All these subscriptions share one CompositeDisposable,
 * which is cleared before each load and on detach. A touch target forwards every touch to the PDF
 * view and turns horizontal travel past 75 dp into fake drags on the enclosing ViewPager2. Its own
 * swiping is switched off between onStart and onStop.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.abs
import com.radaee.reader.PDFLayoutView.PDFLayoutListener

class MediaViewerPage(dependencies: PvMediaViewerPageDependencies) : BaseMediaDetailFragment(dependencies) {

    private var viewPager: ViewPager2? = null
    private lateinit var viewBinding: MediaViewerPageBinding
    private val disposables = CompositeDisposable()

    companion object {}

    override val thumbnailView: ImageView get() = viewBinding.image

    override fun showExistingMedia(galleryItem: MediaGalleryItem) {
        // Disposing earlier subscriptions stops a late check or PDF open for a previous item from
        // writing into these views.
        disposables.clear()
        val mediaFile = galleryItem.mediaFile
        checkPreviewable(requireContext(), mediaFile).subscribeTracked(disposables) { canPreview ->
            if (canPreview) {
                viewBinding.placeholder.visibility = View.GONE
                viewBinding.mediaViewerPdfView.visibility = View.VISIBLE

                // The document is opened only after the stream Single succeeds (flatMap). A
                // failure in either step logs the error and falls back to the thumbnail with the
                // placeholder visible.
                val mediaFileOf = MediaFileCache.getMediaFile(requireContext(), mediaFile, MediaType.PDF)
                PdfSdk.createStreamSingle(mediaFileOf.absolutePath)
                    .flatMap { PdfSdk.openDocumentSingle(it) }
                    .subscribeSingleTrackedWithCallbacks(
                        disposables = disposables,
                        onSuccess = { document ->
                            removeMedia()
                            viewBinding.mediaViewerPdfView.PDFOpen(document, PdfListener(this))
                        },
                        onError = {
                            Logger.ErrorLogger.log(it)

                            viewBinding.placeholder.visibility = View.VISIBLE
                            viewBinding.mediaViewerPdfView.visibility = View.GONE
                            MediaImageLoader.loadThumbnail(
                                requireContext(),
                                mediaFile,
                                viewBinding.image,
                                null
                            )
                        }
                    )
            } else {
                // A PREVIEW entry wins over a THUMBNAIL entry, and removeMedia runs only once the
                // image has loaded.
                if (mediaFile.mediaList.any { it.type == MediaType.PREVIEW }) {
                    viewBinding.placeholder.visibility = View.VISIBLE
                    viewBinding.mediaViewerPdfView.visibility = View.GONE
                    MediaImageLoader.loadPreview(
                        context = requireContext(),
                        file = mediaFile,
                        imageView = viewBinding.image,
                        placeholder = null,
                        onSuccess = { removeMedia() }
                    )
                } else if (mediaFile.mediaList.any { it.type == MediaType.THUMBNAIL }) {
                    viewBinding.placeholder.visibility = View.VISIBLE
                    viewBinding.mediaViewerPdfView.visibility = View.GONE
                    MediaImageLoader.loadThumbnailNoCache(
                        context = requireContext(),
                        file = mediaFile,
                        imageView = viewBinding.image,
                        placeholder = null,
                        onSuccess = { removeMedia() }
                    )
                } else {
                    // Nothing to display, so the image is cleared and removeMedia still runs.
                    viewBinding.placeholder.visibility = View.VISIBLE
                    viewBinding.image.setImageDrawable(null)
                    viewBinding.mediaViewerPdfView.visibility = View.GONE
                    removeMedia()
                }
            }
        }
    }

    /**
     * Emits whether the given media file can be previewed, based on its primary media.
     */
    fun checkPreviewable(context: Context, mediaFile: MediaFile): Single<Boolean> = Single.fromCallable {
        // Without an original media entry the result is false and no cache lookup happens.
        val primaryMedia = mediaFile.getOriginalMedia() ?: return@fromCallable false
        MediaFileCache.hasFileOfType(context, mediaFile, primaryMedia.type)
    }

    override fun showDownloadNeeded(galleryItem: MediaGalleryItem) {
        // The download-needed state takes the same path, because checkPreviewable decides from
        // what is already cached.
        showExistingMedia(galleryItem)
    }

    override fun isAutoDownloadEnabled(): Boolean = true

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        // Members that read viewBinding, thumbnailView among them, need this to run first, since
        // the lateinit property throws until it is set.
        viewBinding = MediaViewerPageBinding.inflate(layoutInflater, parent, false)
        val context = parent.context
        val swipeThreshold = context.dpToPx(75f)
        // A mutable holder captured by the listener keeps the reference x between events.
        val slideOffset = SlideOffset()

        viewBinding.touchTarget.setOnTouchListener { _, event ->
            viewBinding.mediaViewerPdfView.dispatchTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    slideOffset.offset = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    // Before a drag starts, offset is set back to event.x - delta, which is its
                    // old value, so delta is the total travel since touch-down. With a 150 px
                    // threshold, going from x=100 to x=300 gives delta 200. That starts a fake
                    // drag moved by 200 - 150 = 50, and offset becomes 300. A later move to 320
                    // drags by 20.
                    var delta = event.x - slideOffset.offset

                    if (viewPager?.isFakeDragging == false && abs(delta) > swipeThreshold) {
                        viewPager?.beginFakeDrag()
                        delta += if (delta < 0) swipeThreshold else -swipeThreshold
                    }

                    viewPager?.fakeDragBy(delta)
                    slideOffset.offset = if (viewPager?.isFakeDragging == true) event.x else event.x - delta
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Ends the drag on release or cancel. ViewPager2 ignores this if no drag is running.
                    viewPager?.endFakeDrag()
                }
            }
            // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
            // this listener.
            true
        }

        // The page sits in ViewPager2's inner RecyclerView. Anywhere else this is null and the
        // swipe handling does nothing.
        viewPager = (parent as? RecyclerView)?.parent as? ViewPager2

        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Paging then happens only through the fake drags above.
        viewPager?.setUserInputEnabled(false)
    }

    override fun onStop() {
        super.onStop()
        viewPager?.endFakeDrag()
        // Swiping goes back to ViewPager2 while this page is stopped.
        viewPager?.setUserInputEnabled(true)
    }

    override fun onDetach() {
        super.onDetach()
        if (viewPager?.isFakeDragging == true) {
            viewPager?.endFakeDrag()
        }
        // Dropping the pager reference and the pending loads means a detached page no longer
        // drives the pager or its views.
        viewPager = null
        disposables.clear()
    }

    override fun onScrolled(top: Int, bottom: Int) {
        super.onScrolled(top, bottom)
        // Scroll insets become top and bottom margins of the PDF view.
        viewBinding.mediaViewerPdfView.setMargins(top = top, bottom = bottom)
    }

    /**
     * Forwards a tap on a blank PDF area to openMedia and ignores the end of a zoom.
     */
    class PdfListener(private val viewer: MediaViewerPage) : PDFLayoutListener {
        override fun OnPDFBlankTapped(pagebo: Int) {
            viewer.openMedia()
        }

        override fun OnPDFZoomEnd() {
        }
    }
}
