/*
 * Builds the pager's page views for each media group and tracks which page is current.
 * createPageView looks at the group's first item and hands off to the ad, PDF, album, photo or
 * placeholder builder. Each builder sets the page's tag to the media, and findPosition later uses
 * that tag to find the group again. A single native ad view from the lazily created presenter is
 * moved between ad pages. destroyItem detaches that ad view and reloads it. bindPage records the
 * current position and media view and reports page changes through callback.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtetor.app.App
import com.galtetor.app.base.view.ViewableMediaView
import com.galtetor.core.thirdparty.pdf.RadaeePdfLayout
import com.radaee.pdf.Document
import com.radaee.reader.PDFLayoutView.PDFLayoutListener

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.IOException

class MediaPagerAdapter2(context: Context):MediaPagerAdapter(context) {
    @SuppressLint("InflateParams")
    fun createVideoView(container: ViewGroup, media: DownloadTask):View {
        // The ad view is shared by every ad page, so it is detached from its previous parent
        // before being placed in this page's container.
        val v = LayoutInflater.from(container.context).inflate(LayoutIds.adPage, null)
        container.addView(v)
        val adContainer = v.requireViewById<FrameLayout>(ViewIds.adContainer)
        val adView = presenter.view
        val parent = adView.parent
        if (parent != null) {
            // If the ad view's parent is not a ViewGroup, the view stays where it is and is not
            // added here.
            if (parent is ViewGroup) {
                parent.removeView(adView)
                adContainer.addView(adView)
            }
        } else {
            adContainer.addView(adView)
        }
        v.tag = media
        return v
    }

    inner class PageListHolder(container:View) {
        val recyclerView = container.requireViewById<RecyclerView>(ViewIds.pageList)
        val titleView = container.requireViewById<TextView>(ViewIds.titleText)
    }

    @SuppressLint("InflateParams")
    fun createAlbumView(container: ViewGroup, mediaList: List<DownloadTask>):View {
        val v = LayoutInflater.from(container.context).inflate(LayoutIds.albumPage, null)
        val holder = PageListHolder(v)
        val adapter = EntryAdapter<Any>()
        // Item 0 is a text header with the first file name, so media rows start at adapter
        // position 1 and itemCount - 1 equals mediaList.size.
        adapter.items.add(TextItem(mediaList[0].originalFileName))
        mediaList.forEach {it -> adapter.items.add(MediaItemBinder(it, callback))}
        val context = container.context
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        layoutManager.isItemPrefetchEnabled = true
        holder.recyclerView.setLayoutManager(layoutManager)
        holder.recyclerView.setAdapter(adapter)
        holder.recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The tag caches the last shown position and is 1 when unset. Together with the
                // tag == null check, this makes the first scroll always write the title.
                val pos = holder.titleView.tag ?:1;
                // Because the header sits at position 0, the last visible position is the page
                // number of the bottom media row; for example, 5 media give "4 of 5" when row 4 is
                // last visible.
                val up = layoutManager.findLastVisibleItemPosition()
                if (up != -1 && (pos != up || holder.titleView.tag == null)) {
                    holder.titleView.text = recyclerView.context.getString(ResourceIds.pageCounter, up, adapter.itemCount -1)
                    holder.titleView.tag = up
                }
            }
        })
        // Starts at page 1 before any scroll happens; the scroll listener then overwrites it.
        holder.titleView.text = this.context.getString(ResourceIds.pageCounter, 1, adapter.itemCount -1)
        v.tag = mediaList[0]
        container.addView(v)
        holder.recyclerView.requestLayout();
        return v
    }

    @SuppressLint("InflateParams", "CheckResult")
    fun createPdfView(container: ViewGroup, media:DownloadTask?):View {
        val v = LayoutInflater.from(container.context).inflate(LayoutIds.pdfPage, null)
        // With no media the page is returned untagged and is never added to the container.
        if (media == null) {
            return v
        }

        val pdfView = v.findPdfView()
        pdfView.PDFSetBmpFormat(Bitmap.Config.RGB_565)
        try {
            val file = media.getFileFor(FileKind.ORIGINAL)
            // The file is not available yet, so the page is shown empty and tagged so it can still
            // be found.
            if (file == null) {
                v.tag = media
                container.addView(v)
                return v
            } else if (file.length() <= 0) {
                Logger2.ErrorLogger.log("Unable to open PDF file ${file.absolutePath} with size = ${file.length()}")
                // An empty file that the task reports as paused and complete is deleted, and
                // progress is observed again for the original file.
                if (media.isPaused && media.isComplete) {
                    file.delete()
                    media.observeProgress(FileKind.ORIGINAL)
                }
                v.tag = media
                container.addView(v)
                return v
            }

            // Files recognised by the account store are opened through MediaPdfStream. Any other
            // file is streamed directly from its path.
            val locked = App.session.createAccountStore().isGaltetorFile(file)
            val pdfStream = if (locked) {
                MediaPdfStream.fromMediaAsync(media)
            } else {
                PdfSdk.createStreamSingle(file.path)
            }
            // The stream and the document are opened on the background scheduler. The view changes
            // run on the main thread after this method has already returned the page.
            pdfStream
                .flatMap { stream -> PdfSdk.openDocumentSingle(stream) }
                .subscribeOn(SchedulerProvider.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ document: Document? ->
                    ViewUtils.show(v.findPdfView())
                    ViewUtils.hide(v.findPdfErrorView())
                    // A blank tap goes to onMediaRemoved, the same callback that photo taps use.
                    pdfView.PDFOpen(document, object : PDFLayoutListener {
                        override fun OnPDFBlankTapped(pagebo: Int) {
                            Logger2.ErrorLogger.log("PDF blank tapped $media")
                            callback?.onMediaRemoved(media)
                        }

                        override fun OnPDFZoomEnd() {
                            val zoomLevel = pdfView.currentZoomLevel
                            Logger2.ErrorLogger.log("PDF Zoom end, zoomLevel = $zoomLevel")
                            callback?.onMediaScaled(media, zoomLevel)
                        }
                    })
                }, { e: Throwable? ->
                    Logger2.ErrorLogger.error(e, "Error opening PDF file")
                    // Any failure in the open chain hides the PDF view and shows the error view in
                    // its place.
                    ViewUtils.hide(v.findPdfView())
                    ViewUtils.show(v.findPdfErrorView())
                })
        } catch (e: IOException) {
            // After an IOException the page is still tagged and added below, just without a
            // document.
            Logger2.ErrorLogger.error(e, "Exception while creating PDF view")
        }
        v.tag = media
        container.addView(v)
        return v
    }

    inner class MediaViewHolder(container:View) {
        val mediaView: ViewableMediaView = container.requireViewById<ViewableMediaView>(ViewIds.mediaView)
        val imageView : ImageView = container.requireViewById<ImageView>(ViewIds.overlayIcon)
    }

    @SuppressLint("InflateParams")
    fun createPhotoView(container: ViewGroup, media: DownloadTask?):View {
        val v = LayoutInflater.from(container.context).inflate(LayoutIds.photoPage, null)
        // A null media gives a bare page that is not tagged and not added to the container.
        if (media == null) {
            return v
        }

        val vh = MediaViewHolder(v)

        // The overlay icon marks videos. Clicking it reports onMediaLongPressed instead of
        // onMediaRemoved.
        if (MimeTypes.isVideo(media.hash)) {
            vh.imageView.setVisibility(View.VISIBLE)
        }

        v.setOnClickListener { callback?.onMediaRemoved(media) }
        vh.mediaView.setViewableMedia(media)
        vh.mediaView.photoViewAttacher.setOnPhotoTapListener { _, _, _ -> callback?.onMediaRemoved(media) }
        // Every scale change reports the attacher's current scale for this media.
        vh.mediaView.photoViewAttacher.setOnScaleChangeListener { _, _, _ -> callback?.onMediaScaled(media, vh.mediaView.photoViewAttacher.scale) }
        vh.imageView.setOnClickListener { callback?.onMediaLongPressed(media) }
        v.tag = media
        container.addView(v)
        return v
    }

    @SuppressLint("InflateParams")
    fun createPlaceholderView(container: ViewGroup, media: DownloadTask?):View {
        val context = container.context
        val v = LayoutInflater.from(container.context).inflate(LayoutIds.placeholderPage, null)
        // The label uses the type derived from the file name. It does not use the hash that the
        // other builders check.
        if (media != null) {
            val mimeType = FileExtensions.typeOf(media.originalFileName)
            v.requireViewById<TextView>(ViewIds.placeholderText).text = context.getString(ResourceIds.fileTypeLabel,mimeType)
        }
        // Only pages that have media respond to clicks, and a null callback at click time is
        // ignored.
        if (media != null) {
            v.setOnClickListener {
                if (callback == null) return@setOnClickListener
                callback!!.onMediaRemoved(media)
            }
        }
        v.tag = media
        container.addView(v)
        return v
    }
    /**
     * Return the position of the group holding the view's media, or -2 when it is no longer present
     */
    override fun findPosition(view: View):Int {
        // Pages without a DownloadTask tag, such as a placeholder with null media, map to -2.
        val media = view.tag as? DownloadTask ?: return -2
        val position = findGroupPosition(media.id())
        if (position == -1) return -2
        return position
    }
    /**
     * Page title of the given position
     */
    override fun getPageTitle(position: Int): CharSequence {
        val mediaGroup = getGroup(position)
        // A group counts as an ad when its first item is ad media, so every group must be
        // non-empty.
        if (mediaGroup != null && isAdMedia(mediaGroup[0])) {
            return context.getString(ResourceIds.adTitle)
        }
        // Ad groups are left out of both numbers; for groups [media, ad, media], position 2 is
        // titled as page 2 of 2.
        return context.getString(ResourceIds.pageCounter,
                getVisiblePosition(position) + 1,
                getVisiblePageCount())
    }

    /**
     * Both are lazy, so the ads manager and the native ad are first created on first use, at the
     * latest in init.
     */
    val settings by lazy { App.accountStore.adsManager }
    val presenter by lazy { settings.loadNativeAd(context)}
    /**
     * Get page count excluding advertisement count
     */
    fun getVisiblePageCount(): Int {
        // Counts groups whose first item is an ad; with 5 groups and 1 ad the result is 4.
        val advertisementCount = mediaGroups.filter { isAdMedia(it[0]) }.count()
        return mediaGroups.size - advertisementCount
    }
    /**
     * Translate from view pager position to visible page position
     */
    fun getVisiblePosition(position: Int): Int {
        var offset = 0
        // Counts the ad groups before position. For example, position 3 after one ad gives visible
        // index 2.
        for (i in 0 until position) {
            val group = mediaGroups[i]
            if (isAdMedia(group[0])) {
                ++offset
            }
        }
        return position - offset
    }

    var currentPosition = 0
        private set
    private var hasPageObject = false

    override fun bindPage(position: Int, `object`: Any?) {
        // The first bind with a page object counts as new even when the position has not changed.
        // Before any object arrives, every bind counts as new.
        val isNewPage = !hasPageObject || position != currentPosition
        currentPosition = position
        if (`object` == null) {
            // A null page object clears the tracked media view, but it does not reset
            // hasPageObject.
            currentMediaView = null
        } else {
            hasPageObject = true
        }

        val group = getGroup(position)
        if (group != null) {
            val item = group[0]
            val hash = item.hash
            // A media view is tracked only for a single, non-cancelled image or video group that
            // has a page view. Cancelled image or video groups are built as album pages and have
            // no MediaViewHolder layout.
            if (`object` != null && group.size == 1 && !group[0].isCancelled &&
                    (MimeTypes.isImage(hash) || MimeTypes.isVideo(hash))) {
                val vh = MediaViewHolder(`object` as View)
                currentMediaView = vh.mediaView
                if (isNewPage) {
                    // The speed reported is the view's GIF speed factor, together with whether the
                    // item is a GIF.
                    callback?.onSpeedChanged(vh.mediaView.gifSpeedFactor,
                        MimeTypes.isGif(item.hash))
                }
            } else if (isNewPage) {
                // Any other page on a new position reports speed 0 and no GIF.
                callback?.onSpeedChanged(0f, false)
            }
            if (isNewPage) {
                // Every new page reports its group's first item, whatever kind it is.
                callback?.onMediaClicked(item)
            }
        }
    }

    var currentMediaView: ViewableMediaView? = null
        private set

    fun getPageCount(): Int {
        return mediaGroups.size
    }

    init {
        // The native ad is loaded up front only when ads are allowed and the media-viewer
        // placement wants one.
        val hasAd = settings.canShowAds() && settings.shouldShowAd(AdType.MEDIA_VIEWER)
        if (hasAd) {
            presenter.load()
        }
    }

    fun isVideoPlaying(position: Int): Boolean {
        (getViewAt(position)?.findViewById<View>(ViewIds.mediaView) as? ViewableMediaView)?.let {
            // Returns the view's previewLoading flag, and false when there is no view or no
            // ViewableMediaView at the position.
            return it.previewLoading
        }
        return false
    }

    override fun createPageView(container: ViewGroup,
                                mediaList: List<DownloadTask>?): View {
        if (mediaList != null && !mediaList.isEmpty()) {
            val media = mediaList.first()
            val hash = media.hash
            if (isAdMedia(media)) {
                return createVideoView(container, media)
            } else if (MimeTypes.isPdf(hash)) {
                return createPdfView(container, media)
            } else if (MimeTypes.isImage(hash) || MimeTypes.isVideo(hash)) {
                // A cancelled first item turns the whole group into a scrolling album page.
                // Otherwise only the first item is shown as a photo or video.
                if (media.isCancelled) {
                    return createAlbumView(container, mediaList)
                }
                return createPhotoView(container, media)
            }
            return createPlaceholderView(container, media)
        }
        return createPlaceholderView(container, null)
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        if (view is View) {
            val adContainer = view.findViewById(ViewIds.adContainer) as FrameLayout?
            if (adContainer != null && adContainer.getChildAt(0) == presenter.view) {
                adContainer.removeAllViews()
                presenter.load()
            }
        }
        super.destroyItem(container, position, view)
    }
}
