/*
 * Shows one image page in a media viewer that supports zoom, tap and rotation. It loads either the
 * full image or a preview into the image view. The first zoom past 1x triggers
 * downloadOriginalMedia unless a full image has already been shown, and isZoomed and isZoomHandled
 * together control that. viewBinding is created in inflateView, which must run before anything
 * else touches it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ZoomableMediaViewer(dependencies: PvMediaViewerPageDependencies) : BaseMediaDetailFragment(dependencies) {
    private var isZoomed = false
    /**
     * Becomes true only after a full image finishes loading, and each new load clears it. A zoom
     * on a preview or during loading therefore still requests the original.
     */
    private var isZoomHandled = false
    private lateinit var viewBinding: MediaViewBinding

    fun getRotation(): Int = viewBinding.image.rotationDegrees

    fun resetZoom() {
        viewBinding.image.resetViewport()
        isZoomed = false
    }

    override val thumbnailView: ImageView get() = viewBinding.image

    override fun showExistingMedia(galleryItem: MediaGalleryItem) {
        isZoomHandled = false
        MediaImageLoader.loadImage(
                requireContext(),
                galleryItem.mediaFile,
                viewBinding.image,
                null
        ) { onImageShown() }
    }

    /**
     * The preview callback runs onImageFailed, so isZoomHandled stays false and a later zoom still
     * downloads the original.
     */
    override fun showDownloadNeeded(galleryItem: MediaGalleryItem) {
        isZoomHandled = false
        MediaImageLoader.loadPreview(
                requireContext(),
                galleryItem.mediaFile,
                viewBinding.image,
                null
        ) { onImageFailed() }
    }

    private fun onImageShown() {
        removeMedia()
        isZoomHandled = true
    }

    private fun onImageFailed() {
        removeMedia()
    }

    override fun isAutoDownloadEnabled() = false

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        viewBinding = MediaViewBinding.inflate(layoutInflater, parent, false)

        viewBinding.image.setOnZoomListener { onZoomChanged(it) }
        viewBinding.image.setOnTapListener { onTap() }
        return viewBinding.root
    }

    private fun onTap() {
        openMedia()
    }

    /**
     * Acts once per zoom-in: isZoomed stays true until resetZoom, so later changes above 1 are
     * ignored.
     */
    private fun onZoomChanged(zoom: Float) {
        if (zoom > 1f && !isZoomed) {
            isZoomed = true
            if (!isZoomHandled) {
                downloadOriginalMedia()
            }
        }
    }

    override fun onPayloadsChanged(galleryItem: GalleryListItem, payloads: List<Any>) {
        payloads.forEach { payload ->
            when (payload) {
                is PvRotationChanged -> {
                    // For example, from 350 to 10 the raw diff is -340, compensated to +20; from
                    // 10 to 350 it is 340, compensated to -20.
                    val diff = payload.to - payload.from
                    // Rotate the shorter way round
                    val compensatedDiff = when {
                        diff > 180 -> diff - 360
                        diff < -180 -> diff + 360
                        else -> diff
                    }
                    viewBinding.image.rotateBy(compensatedDiff)
                }
            }
        }
    }

    /**
     * Each of these lifecycle points clears isZoomed, so the next zoom past 1x on this page can
     * request the original again.
     */
    override fun onViewRecycled() {
        super.onViewRecycled()
        resetZoom()
    }

    override fun onStop() {
        super.onStop()
        resetZoom()
    }

    override fun onDetach() {
        super.onDetach()
        resetZoom()
        // Clears the image view after resetting the zoom, once the fragment has detached.
        viewBinding.image.clearImage()
    }
}
