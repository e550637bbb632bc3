/*
 * Animates the move between a gallery grid and a full-screen ViewPager2 viewer in both directions.
 * openFromThumbnail shows the viewer at alpha 0 and feeds updateTransitionProgress, either from
 * the transition view's shared-image animation or from a 250 ms fade; progress 1 reveals the pager
 * and resumes the viewer adapter. openViewer goes back to the gallery through animateTransition,
 * or shrinks and fades the pager, and pauses the adapter. Both closing paths end in
 * restoreSystemUi.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.app.rewrite.redesign.base.view.PvPrivateActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryTransitionView
import com.galtetor.core.rewrite.media.model.MediaFile
import kotlin.math.min

class GalleryViewerTransition(
    private val activity: PvPrivateActivity,
    galleryAdapter: GalleryAdapter2,
    mediaViewerAdapter: MediaViewerAdapter,
    insetsController: WindowInsetsControllerCompat?,
    parentView: View,
    recycler: RecyclerView,
    galleryContainer: View,
    viewPager: ViewPager2,
    viewPagerContainer: View,
    viewerNavigation: View,
    transitionView: PvGalleryTransitionView,
) {
    /**
     * Id of the file opened by the latest openFromThumbnail; onMediaFileDeleted checks it and
     * clears it when it cancels a running transition.
     */
    private var currentMediaId: String? = null
    private val galleryAdapter: GalleryAdapter2 = galleryAdapter
    private val mediaViewerAdapter: MediaViewerAdapter = mediaViewerAdapter
    private val insetsController: WindowInsetsControllerCompat? = insetsController
    private val parentView: View = parentView
    private val recycler: RecyclerView = recycler
    private val galleryContainer: View = galleryContainer
    private val viewPager: ViewPager2 = viewPager
    private val viewPagerContainer: View = viewPagerContainer
    private val viewerNavigation: View = viewerNavigation
    private val transitionView: PvGalleryTransitionView = transitionView

    /**
     * Moves the transition view's copy from the viewer image onto the gallery thumbnail, keeping
     * the page's rotation. Once progress passes 0 the pager and the thumbnail's own image are
     * hidden, so only the moving copy shows. The container and navigation fade as 1 - p, so p =
     * 0.25 gives alpha 0.75. At p >= 1 the transition view is reset, the thumbnail is shown again
     * and the viewer is hidden.
     */
    private fun animateTransition(
        mainImageView: ImageView,
        galleryThumbnail: MediaThumbnailView,
        additionalRotation: Int
    ) {
        this.transitionView.startFromImageView(
            startView = mainImageView,
            targetView = galleryThumbnail.imageView,
            additionalRotation = additionalRotation,
            progressListener = {
                val p = (it.toFloat())
                if (p > 0.0f) {
                    ViewUtils.hide(this.viewPager)
                    ViewUtils.hide(galleryThumbnail.imageView)
                }
                this.viewPagerContainer.alpha = 1f - p
                this.viewerNavigation.alpha = 1f - p
                if (p >= 1f) {
                    this.transitionView.reset()
                    ViewUtils.show(galleryThumbnail.imageView)
                    restoreSystemUi()
                }
            }
        )
    }

    /**
     * Does nothing if the container is already hidden. The end listener hides the container and
     * sets its alpha back to 1 so a later show is not left transparent; restoreSystemUi then hides
     * the navigation, which was only faded here.
     */
    fun fadeOutGallery() {
        if (ViewUtils.isVisible(viewPagerContainer)) {
            viewPagerContainer
                .animate()
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        val viewFadeOut = viewPagerContainer
                        ViewUtils.hide(viewFadeOut)
                        viewFadeOut.alpha = 1f
                        restoreSystemUi()
                    }
                })
                .start()
            viewerNavigation.animate()
                .alpha(0f)
                .start()
        }
    }

    /**
     * The animated close needs the current item, its page, that page's thumbnailView and an
     * expanded page; if any is missing the pager shrinks and fades instead. The adapter is paused
     * on every path, right after the animation is started or scheduled.
     */
    fun openViewer() {
        insetsController?.show(WindowInsetsCompat.Type.systemBars())
        val currentPosition = this.viewPager.currentItem
        val item = this.mediaViewerAdapter.getItemAt(currentPosition)
        val page = if (item != null) this.mediaViewerAdapter.findPageByFile(item.mediaFile) else null
        val expandedImageView = page?.thumbnailView
        if (item != null && page != null && expandedImageView != null && page.isExpanded) {
            val galleryIndex = this.galleryAdapter.indexOfMediaFile(item.mediaFile)
            val galleryThumbnail = this.galleryAdapter.findThumbnail(item)
            // The thumbnail is visible when its span overlaps the container's on screen. With a
            // thumbnail top of 900 and height of 200 against a container top of 100 and height of
            // 800, 900 < 900 fails, so the thumbnail counts as off-screen.
            val thumbnailVisible =
                if (galleryThumbnail != null) {
                    val thumbnailTop = galleryThumbnail.locationOnScreen()[1]
                    val thumbnailBottom = thumbnailTop + galleryThumbnail.height
                    val container = this.galleryContainer
                    val visibleTop = container.locationOnScreen()[1]
                    val visibleBottom = visibleTop + container.height
                    thumbnailTop < visibleBottom && thumbnailBottom > visibleTop
                } else {
                    false
                }
            val rotation =
                if (page is ZoomableMediaViewer) {
                    page.getRotation()
                } else {
                    0
                }
            if (galleryThumbnail != null && thumbnailVisible) {
                animateTransition(expandedImageView, galleryThumbnail, rotation)
            } else if (galleryThumbnail != null) {
                this.recycler.scrollToPosition(galleryIndex)
                this.recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        animateTransition(expandedImageView, galleryThumbnail, rotation)
                    }
                })
            } else {
                // No thumbnail is bound yet: scroll to it, wait for whenBound to supply one, then
                // wait one more layout before animating.
                this.recycler.scrollToPosition(galleryIndex)
                this.galleryAdapter.whenBound(item) { binding ->
                    this.recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            animateTransition(expandedImageView, binding, rotation)
                        }
                    })
                }
            }
        } else {
            // Fallback close: shrink the pager to 20% and move it down 200 px, then hide it and
            // reset scale and translation so the next open starts from normal geometry.
            this.viewPager.animate()
                .scaleX(0.2f)
                .scaleY(0.2f)
                .translationY(200f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        val viewClosing = viewPager
                        ViewUtils.hide(viewClosing)
                        viewClosing.scaleX = 1f
                        viewClosing.scaleY = 1f
                        viewClosing.translationY = 0f
                    }
                })
                .start()
            fadeOutGallery()
        }
        this.mediaViewerAdapter.onPause()
    }

    /**
     * Container and navigation alpha follow progress, capped at 1. The thumbnail is hidden only
     * while progress is strictly between 0 and 1 and hideThumbnail is set. At progress >= 1 the
     * pager is shown and the adapter resumes. The transition view is reset only if the target page
     * is already expanded.
     */
    private fun updateTransitionProgress(
        progress: Float,
        item: MediaGalleryItem,
        galleryThumbnail: MediaThumbnailView,
        hideThumbnail: Boolean,
    ) {
        this.viewPagerContainer.alpha = min(progress, 1.0f)
        this.viewerNavigation.alpha = min(progress, 1.0f)
        if (progress > 0.0f && progress < 1.0f && hideThumbnail) {
            ViewUtils.hide(galleryThumbnail.imageView)
        } else {
            ViewUtils.show(galleryThumbnail.imageView)
        }
        if (progress >= 1.0f) {
            ViewUtils.show(this.viewPager)
            this.mediaViewerAdapter.onResume()
            val page = this.mediaViewerAdapter.findPageByFile(item.mediaFile)
            if (page != null && page.isExpanded) {
                this.transitionView.reset()
            }
        }
    }

    /**
     * notifyDataSetChanged runs first so indexOfItem works on refreshed items. The pager stays
     * hidden until progress reaches 1.
     */
    fun openFromThumbnail(item: MediaGalleryItem, galleryThumbnail: MediaThumbnailView) {
        this.mediaViewerAdapter.notifyDataSetChanged()
        val newPosition = this.mediaViewerAdapter.indexOfItem(item)
        this.currentMediaId = item.mediaFile.id
        this.viewPager.setCurrentItem(newPosition, false)
        ViewUtils.show(this.viewPagerContainer)
        ViewUtils.hide(this.viewPager)
        this.viewPagerContainer.alpha = 0f
        ViewUtils.show(this.viewerNavigation)
        this.viewerNavigation.alpha = 0f
        this.activity.applySystemBarAppearance(
            PvThemedActivity.ContentAppearance.DARK,
            PvThemedActivity.ContentAppearance.DARK,
        )
        val previewMedia = item.mediaFile.mediaList.firstOrNull { media ->
            media.type == MediaType2.PREVIEW
        }
        // The shared-image animation needs a preview media of positive width, a file that is not a
        // PDF and a thumbnail holding a BitmapDrawable.
        val canUseAnimation =
            previewMedia != null &&
            previewMedia.width > 0 &&
            item.mediaFile.type != MediaType3.PDF &&
            galleryThumbnail.imageView.drawable is BitmapDrawable
        if (canUseAnimation) {
            this.transitionView.startFromView(
                galleryThumbnail.imageView,
                this.parentView
            ) { progress ->
                updateTransitionProgress(progress, item, galleryThumbnail, true)
            }
            return
        }
        // Fade path: the pager's alpha also follows progress, and the thumbnail stays visible
        // throughout.
        ViewUtils.hide(this.viewPager)
        this.viewPager.alpha = 0f
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250L
            addUpdateListener { animation ->
                val animated = animation.animatedValue as Float
                updateTransitionProgress(animated, item, galleryThumbnail, false)
                this@GalleryViewerTransition.viewPager.alpha = min(animated, 1.0f)
            }
            start()
        }
    }

    /**
     * The running transition is reset only when the deleted file is the one it opened.
     */
    fun onMediaFileDeleted(mediaFile: MediaFile) {
        if (this.transitionView.isAnimating() && this.currentMediaId == mediaFile.id) {
            this.transitionView.reset()
            this.currentMediaId = null
        }
    }

    /**
     * Undoes the dark system bars set on open.
     */
    private fun restoreSystemUi() {
        ViewUtils.hide(this.viewPagerContainer)
        ViewUtils.hide(this.viewerNavigation)
        this.activity.applySystemBarAppearance(
            PvThemedActivity.ContentAppearance.INHERIT_THEME,
            PvThemedActivity.ContentAppearance.DYNAMIC_CONTENT,
        )
    }
}
