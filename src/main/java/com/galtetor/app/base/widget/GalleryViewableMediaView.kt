/*
 * Shows one media item as a thumbnail tile and draws status overlays on top of it: a video or GIF
 * badge, a selection overlay, a sync, comment or space-saved badge, a dim layer and a filename
 * bar. Call setMedia first. It resets the state flags and subscribes to upload state, deletion
 * failures and space-saved status. loadThumbnail then checks which files are available and picks a
 * thumbnail, a generated thumbnail or a placeholder. All subscriptions share one
 * CompositeDisposable. Detaching clears it and, if anything was subscribed, attaching runs
 * setMedia and loadThumbnail again. onDraw reads the flags these callbacks set, so each callback
 * that changes a visible state requests a redraw.
 */
package com.galtetor.app.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import io.reactivex.disposables.CompositeDisposable
import unnamed.AccountPolicy
import unnamed.AccentColorIds
import unnamed.DebugFlags
import unnamed.DensityUtils
import unnamed.DownloadTask
import unnamed.DrawableIds
import unnamed.FileKind
import unnamed.FileSyncManager
import unnamed.Logger
import unnamed.ManifestId
import unnamed.MimeTypes
import unnamed.UiHandler
import unnamed.UnreadBadgeDrawable
import unnamed.ThumbnailUtil
import unnamed.AspectRatioImageView
import unnamed.IconColors
import unnamed.SelectionOverlay
import unnamed.SyncIcon
import unnamed.subscribeCompletableTracked
import unnamed.subscribeObservableTracked
import unnamed.subscribeSingleTracked

class GalleryViewableMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : AspectRatioImageView(context, attrs, defStyleAttr) {

    /**
     * Created lazily by getMediaBadge with its bounds at the origin; drawMediaBadge moves it into
     * place with a canvas translation.
     */
    private var mediaBadge: UnreadBadgeDrawable? = null
    /**
     * Stays null until the first drawSelectionOverlay call; once it exists, drawSyncOverlay fades
     * the sync icon by its progress.
     */
    private var selectionOverlay: SelectionOverlay? = null
    private var syncIcon: SyncIcon? = null
    /**
     * Null until setMedia runs on non-empty media; updateDownloadStatus relies on setMedia having
     * set it to NONE before it subscribes.
     */
    private var syncState: SyncState? = null
    private var media: DownloadTask? = null
    /**
     * Holds every subscription this view makes; its size at detach decides whether
     * onAttachedToWindow restarts loading.
     */
    private val disposables = CompositeDisposable()
    private var restartOnAttach: Boolean = false

    private var paint: Paint? = null
    private var spaceSavedIcon: Drawable? = null
    private var videoIcon: Drawable? = null
    private var gifIcon: Drawable? = null
    private var filenameView: TextView? = null

    private var isVideo: Boolean = false
    private var isGif: Boolean = false
    private var isGreyedOut: Boolean = false
    private var isSpaceSaved: Boolean = false
    private var selected: Boolean = false
    private var animateSelection: Boolean = false
    private var showSyncState: Boolean = false
    private var fitCenter: Boolean = false
    private var overlaysEnabled: Boolean = false

    /**
     * Reading this property has side effects: it builds a new SyncIcon and requests a redraw.
     * Until the posted read in init runs, syncIcon is null and drawSyncIcon draws nothing.
     */
    private val mediaBadgeDeferred: Unit
        get() {
            syncIcon = SyncIcon.create(context, this, IconColors.CAN_SYNC_COLOR)
            postInvalidate()
        }

    init {
        if (!isInEditMode) {
            paint = Paint()
            paint?.apply {
                isAntiAlias = true
            }
            // iconMargin lives in the companion object, so the first instance converts 5dp to
            // pixels and every later instance reuses that value.
            if (iconMargin == -1) {
                iconMargin = DensityUtils.dpToPx(context, 5)
            }
            spaceSavedIcon = ContextCompat.getDrawable(context, DrawableIds.spaceSavedBadge)
            videoIcon = ContextCompat.getDrawable(context, DrawableIds.videoBadge)
            gifIcon = ContextCompat.getDrawable(context, DrawableIds.gifBadge)

            // Posted instead of run directly, so the sync icon is created after construction
            // finishes.
            UiHandler.post({ mediaBadgeDeferred })

            // The filename TextView is never added to a parent. onMeasure and onLayout size it by
            // hand, and drawFilenameBar paints its drawing cache.
            val barPadding = DensityUtils.dpToPx(context, 10)
            val sidePadding = DensityUtils.dpToPx(context, 8)
            filenameView = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(Color.WHITE)
                setPadding(sidePadding, barPadding, sidePadding, barPadding)
                setBackgroundColor(0xFF757575.toInt())
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MIDDLE
            }

            // These are only enabled outside edit mode, so the layout preview draws no overlays.
            showSyncState = true
            overlaysEnabled = true
        }
    }

    /**
     * ignoreElements drops the progress values and keeps only completion. When the thumbnail
     * download completes, loadThumbnail runs again and finds the thumbnail available.
     */
    private fun observeProgress() {
        media?.let {
            it.downloadProgress(FileKind.THUMBNAIL)?.ignoreElements()
                    ?.subscribeCompletableTracked(disposables, onComplete = { loadThumbnail() })
        }
    }

    /**
     * The badge's bounds start at (0,0), so translating by the canvas size minus the badge size
     * puts it in the bottom-right corner. For a 200x200 canvas and a 40x30 badge, the translation
     * is (160,170). save and restoreToCount keep the shift from affecting later drawing.
     */
    private fun drawMediaBadge(canvas: Canvas) {
        if (media == null) {
            return
        }
        val save = canvas.save()
        val badge = getMediaBadge()
        canvas.translate((canvas.width - badge.getIntrinsicWidth()).toFloat(), (canvas.height - badge.getIntrinsicHeight()).toFloat())
        badge.bindMedia(media!!)
        badge.applyThemeColors(context)
        badge.draw(canvas)
        canvas.restoreToCount(save)
    }

    /**
     * Paints the cached bitmap of the filename view along the bottom edge, with top = height minus
     * the bitmap height. If there is no cache yet, nothing is drawn.
     */
    private fun drawFilenameBar(canvas: Canvas) {
        paint!!.style = Paint.Style.FILL
        filenameView!!.isDrawingCacheEnabled = true
        val drawingCache = filenameView!!.drawingCache
        if (drawingCache != null) {
            val top = height - drawingCache.getHeight()
            canvas.drawBitmap(drawingCache, 0.toFloat(), top.toFloat(), paint)
        }
    }

    /**
     * Bottom-left corner, inset by iconMargin. With height 200, a 24x24 icon and a margin of 10,
     * the bounds are (10,166,34,190). If the GIF icon is missing, the video badge is drawn
     * instead.
     */
    private fun drawGifBadge(canvas: Canvas) {
        val drawable = gifIcon
        if (drawable != null) {
            val margin = iconMargin
            val left = margin
            val top = height - drawable.getIntrinsicHeight() - margin
            val right = margin + drawable.getIntrinsicWidth()
            val bottom = top + drawable.getIntrinsicHeight()
            drawable.setBounds(left, top, right, bottom)
            drawable.draw(canvas)
        } else {
            drawVideoBadge(canvas)
        }
    }

    private fun drawDimOverlay(canvas: Canvas) {
        paint!!.style = Paint.Style.FILL
        // White at alpha 191 of 255 (about 75% opacity) washes out everything drawn before it in
        // onDraw.
        paint!!.setARGB(191, 255, 255, 255)
        val left = 0.toFloat()
        val top = 0.toFloat()
        val right = width.toFloat()
        val bottom = height.toFloat()
        canvas.drawRect(left, top, right, bottom, paint!!)
    }

    /**
     * Creates the overlay on first use. A pending animation request is consumed once:
     * animateSelection is cleared as soon as the overlay takes the new state.
     */
    private fun drawSelectionOverlay(canvas: Canvas) {
        if (selectionOverlay == null) {
            selectionOverlay = SelectionOverlay(context, this)
        }

        // Sync the selected state.
        if (selectionOverlay!!.isSelected() != selected) {
            selectionOverlay!!.setSelected(selected, animateSelection)
            animateSelection = false
        }
        // If the overlay still disagrees right after setSelected, drawing stops with an exception
        // rather than showing a wrong selection state.
        if (selected != selectionOverlay!!.isSelected()) {
            throw IllegalStateException("got out of sync, even though we just synced?")
        }

        selectionOverlay!!.draw(canvas)
    }

    /**
     * Bottom-right corner, inset by iconMargin, in the same slot the sync icon uses.
     */
    private fun drawSpaceSavedBadge(canvas: Canvas) {
        val drawable = spaceSavedIcon ?: return
        val left = width - drawable.getIntrinsicWidth() - iconMargin
        val top = height - drawable.getIntrinsicHeight() - iconMargin
        val right = left + drawable.getIntrinsicWidth()
        val bottom = top + drawable.getIntrinsicHeight()
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    /**
     * The sync icon fades twice as fast as the selection overlay shows. At progress 0.25, alpha =
     * 255*(1-0.5) = 127. From progress 0.5 upward, alpha is zero or below and nothing is drawn.
     */
    private fun drawSyncOverlay(canvas: Canvas) {
        var syncIconAlpha = 255
        if (selectionOverlay != null) {
            val overlayAlphaScale = 2f
            syncIconAlpha = Math.min((255 * (1f - overlayAlphaScale * selectionOverlay!!.progress())).toInt(), 255)
            if (syncIconAlpha <= 0) {
                return
            }
        } else if (selected) {
            return
        }

        // Priority order: media with a non-empty comment list gets the comment badge unless the
        // sync state is LOADING or PENDING. Otherwise a space-saved item gets its badge, and
        // anything else gets the sync icon. A null comment list does not count as non-empty.
        if (media?.comments()?.isEmpty() == false &&
                (syncState != SyncState.LOADING && syncState != SyncState.PENDING)) {
            drawMediaBadge(canvas)
            return
        }

        if (isSpaceSaved) {
            drawSpaceSavedBadge(canvas)
        } else {
            drawSyncIcon(canvas, syncIconAlpha)
        }
    }

    @DrawableRes
    private fun getMediaIconRes(mimetype: String): Int {
        val isUntitled = TextUtils.isEmpty(filenameView!!.text)

        if (MimeTypes.isPdf(mimetype)) {
            return if (isUntitled) DrawableIds.iconPdf else DrawableIds.iconPdfLabeled
        } else if (MimeTypes.isAudio(mimetype)) {
            return if (isUntitled) DrawableIds.iconAudio else DrawableIds.iconAudioLabeled
        } else if (MimeTypes.isSpreadsheet(mimetype)) {
            return if (isUntitled) DrawableIds.iconSpreadsheet else DrawableIds.iconSpreadsheetLabeled
        } else if (MimeTypes.isText(mimetype)) {
            return if (isUntitled) DrawableIds.iconText else DrawableIds.iconTextLabeled
        } else if (MimeTypes.isArchive(mimetype)) {
            return if (isUntitled) DrawableIds.iconArchive else DrawableIds.iconArchiveLabeled
        } else {
            return if (isUntitled) DrawableIds.iconFile else DrawableIds.iconFileLabeled
        }
    }

    /**
     * For empty media only the reference changes. The flags, the sync state and the existing
     * subscriptions stay as they were.
     */
    fun setMedia(media: DownloadTask) {
        this.media = media

        if (media.isEmpty()) {
            return
        }

        this.isVideo = MimeTypes.isVideo(media.mimetype())
        this.isGif = MimeTypes.isGif(media.mimetype())

        val exportService = ImportExportService
        this.isGreyedOut = exportService.isPendingId(media.id())
        this.syncState = SyncState.NONE

        // Cancels every subscription from the previous media, including pending thumbnail loads,
        // before subscribing for the new one.
        disposables.clear()
        media.upload().subscribeObservableTracked(disposables,
                onNext = { updateDownloadStatus(it) },
                onError = { logSyncFailure(it) })

        // Deletion failures arrive for all items; only failures whose id matches this media grey
        // out the tile.
        disposables.add(exportService.getDeletionFailureFlowable()
                .filter { s -> s == media.id() }
                .subscribe { markGreyedOut(it) })

        App.spaceSaver.isSpaceSavedAsync(media).subscribeSingleTracked(disposables) { setIsSpaceSaved(it) }

        syncIcon?.reset()
    }

    /**
     * Maps each upload state to the SyncState of the same name and redraws only when the state
     * actually changes.
     */
    private fun updateDownloadStatus(status: FileSyncManager.UploadState) {
        val prevState = syncState!!
        syncState = when (status) {
            FileSyncManager.UploadState.NONE -> SyncState.NONE
            FileSyncManager.UploadState.CANT_SYNC -> SyncState.CANT_SYNC
            FileSyncManager.UploadState.PENDING -> SyncState.PENDING
            FileSyncManager.UploadState.LOADING -> SyncState.LOADING
            FileSyncManager.UploadState.SYNCED -> SyncState.SYNCED
        }

        if (syncState != prevState) {
            postInvalidate()
        }
    }

    /**
     * Returns this view's own flag, which setSelected maintains instead of the View's built-in
     * selected state.
     */
    override fun isSelected(): Boolean {
        return selected
    }

    @SuppressLint("CheckResult")
    fun loadThumbnail() {
        val m = media ?: return
        // Sets the aspect ratio from the media's fields before the image loads, so the tile has
        // its final shape ahead of the thumbnail.
        if (aspectRatioRespected) {
            // Set aspect ratio from available metadata.
            setAspectRatioFromExif(m.priority, m.height, m.retryCount)
        }
        media?.isAvailableAsync(FileKind.THUMBNAIL)?.subscribeSingleTracked(disposables) { onThumbnailSupportChecked(it) }
    }

    /**
     * An error in the upload stream resets the state to NONE, and drawSyncIcon draws nothing for
     * NONE.
     */
    private fun logSyncFailure(error: Throwable) {
        syncState = SyncState.NONE
        postInvalidate()
    }

    private fun markGreyedOut(mediaId: String) {
        isGreyedOut = true
        postInvalidate()
    }

    /**
     * Runs after the original file's availability check. If the original is present and its type
     * can produce thumbnails, a thumbnail is generated and each emission reloads the tile.
     * Otherwise remote media waits for a thumbnail download through observeProgress.
     */
    private fun onPreviewSupportChecked(supported: Boolean) {
        // Generate a thumbnail from the original when possible.
        if (supported && ThumbnailUtil.isThumbnailable(media!!.mimetype())) {
            media?.generate(FileKind.THUMBNAIL)?.subscribeObservableTracked(disposables,
                    onNext = { loadThumbnail() },
                    onError = { Logger.error(it, "Thumbnail gen failed for %s", media!!.id()) })
            return
        }
        if (media!!.isRemote()) {
            observeProgress()
        }
    }

    /**
     * Three outcomes. An available thumbnail loads into this view, with the current drawable as
     * its placeholder. A video without a thumbnail waits for its download if it is remote, and no
     * placeholder is set. Any other type shows a placeholder or type icon, then checks the
     * original file.
     */
    private fun onThumbnailSupportChecked(supported: Boolean) {
        if (supported) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            val thumbnailRequest = ThumbnailUtil.createMediaView(media!!, FileKind.THUMBNAIL)
                    .placeholder(drawable)
            val scaledRequest = if (fitCenter) thumbnailRequest.fitCenter() else thumbnailRequest.centerCrop()
            // retryCount is passed as the request signature. Both success and failure trigger a
            // background validation of the media, and failure also shows the placeholder image.
            scaledRequest.signature(media!!.retryCount)
                    .onSuccess { ThumbnailUtil.validateInBackground(media!!) }
                    .onError {
                        setImageResource(DrawableIds.thumbnailPlaceholder)
                        ThumbnailUtil.validateInBackground(media!!)
                    }
                    .into(this)
        } else if (MimeTypes.isVideo(media!!.mimetype())) {
            if (media!!.isRemote()) {
                observeProgress()
            }
        } else {
            updateThumbnailPlaceholder()
            media?.isAvailableAsync(FileKind.ORIGINAL)?.subscribeSingleTracked(disposables) { onPreviewSupportChecked(it) }
        }
    }

    /**
     * Images, videos and a missing media get the cropped generic placeholder. Every other type
     * gets its type icon, centered inside the tile on the accent background.
     */
    private fun updateThumbnailPlaceholder() {
        if (media == null ||
                MimeTypes.isImage(media!!.mimetype()) ||
                MimeTypes.isVideo(media!!.mimetype())) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(DrawableIds.thumbnailPlaceholder)
        } else {
            // Show a file type icon for anything that is not an image or a video.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBackgroundColor(DensityUtils.color(context, AccentColorIds.iconBackground))
            setImageResource(getMediaIconRes(media!!.mimetype()))
        }
    }

    /**
     * super.onDraw is wrapped so that an exception while drawing the image still lets the overlays
     * draw.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (ignore: RuntimeException) {
            // A failure to draw the image must not stop the overlays from being drawn.
        }

        if (isInEditMode || !overlaysEnabled) {
            return
        }

        // "none" stands in for a missing media, so the MIME checks below still receive a string.
        val fileType = if (media == null) "none" else media!!.mimetype()

        val needsFilenameBar = !MimeTypes.isImage(fileType) && !MimeTypes.isVideo(fileType) &&
                !TextUtils.isEmpty(filenameView!!.text)
        val saveCount: Int
        // Only non-image, non-video items with a filename get the bar. If the bar is 40px tall,
        // the canvas shifts up 40px, so every bottom-anchored badge sits just above the bar.
        // Without a bar, saveCount stays 0 and is never restored.
        if (needsFilenameBar) {
            // Shift the overlays up above the filename bar.
            saveCount = canvas.save()
            canvas.translate(0.toFloat(), -(filenameView!!.measuredHeight).toFloat())
        } else {
            saveCount = 0
        }

        if (isVideo) {
            drawVideoBadge(canvas)
        } else if (isGif) {
            drawGifBadge(canvas)
        }

        drawSelectionOverlay(canvas)

        // Sync state is drawn outside the primary and fake manifests, or where the account policy allows it.
        if (media != null && showSyncState) {
            // Sync state shows for paths outside the PRIMARY and FAKE manifest ids, or when the
            // account policy allows syncing that path. The account manifest is fetched with
            // blockingGet on every such draw.
            val outsidePublicManifests = ManifestId.PRIMARY.id != media!!.getPath() && ManifestId.FAKE.id != media!!.getPath()
            val accountPolicy = AccountPolicy
            val path = media!!.getPath()
            val accountStore = App.accountStore
            val accountManager = accountStore.manifestRepository().accountManifest().blockingGet()
            val allowedByPolicy = accountPolicy.canSyncManifest(path, accountManager)
            if (outsidePublicManifests || allowedByPolicy) {
                drawSyncOverlay(canvas)
            }
        }

        // Dimming comes after the badges and the selection, so it covers them too.
        if (isGreyedOut) {
            drawDimOverlay(canvas)
        }

        // The translation is undone first, so the bar lands at the real bottom edge of the view
        // and sits above the dim layer.
        if (needsFilenameBar) {
            canvas.restoreToCount(saveCount)
            drawFilenameBar(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (isInEditMode) {
            return
        }
        // Also lay out the filename bar.
        filenameView!!.layout(0, 0, filenameView!!.measuredWidth, filenameView!!.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isInEditMode) {
            return
        }

        // Measure the filename bar to the full width of this view.
        val width = measuredWidth
        val height = measuredHeight
        // This must run after super.onMeasure, which sets measuredWidth. The bar gets exactly this
        // view's width and, with UNSPECIFIED height, its natural height of one text line plus
        // padding.
        filenameView!!.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED))
    }

    fun setFilename(filename: String?) {
        filenameView!!.text = filename
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores the subscriptions that were cleared on detach. setMedia subscribes again and
        // loadThumbnail restarts the image check.
        if (restartOnAttach) {
            restartOnAttach = false
            media?.let {
                setMedia(it)
                loadThumbnail()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // A restart is needed only if something was still subscribed. Clearing the disposables
        // stops callbacks from reaching a detached view.
        restartOnAttach = disposables.size() > 0
        disposables.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Only affects the next thumbnail request made in onThumbnailSupportChecked.
     */
    fun setFitCenter(fitCenter: Boolean) {
        this.fitCenter = fitCenter
    }

    /**
     * Overrides the value setMedia derived from the MIME type. No redraw is requested, and the
     * next setMedia call overwrites it.
     */
    fun setGif(gif: Boolean) {
        isGif = gif
    }

    fun setGreyOut(greyOut: Boolean) {
        isGreyedOut = greyOut
        invalidate()
    }

    /**
     * No redraw is requested here; the new status appears on the next draw.
     */
    fun setIsSpaceSaved(status: Boolean) {
        this.isSpaceSaved = status
    }

    /**
     * Always non-animated. super.setSelected is not called, so the View's own selected state does
     * not change.
     */
    override fun setSelected(select: Boolean) {
        setSelectedState(select, false)
    }

    fun setSelectedState(select: Boolean, animated: Boolean) {
        // Don't change state since this triggers onDraw().
        if (selected == select) {
            return
        }

        selected = select
        // A non-animated call does not clear an animation flag set earlier and not yet consumed by
        // drawSelectionOverlay.
        if (animated) {
            animateSelection = true
        }
        invalidate()
    }

    fun setSelectedWithAnimation(selected: Boolean) {
        setSelectedState(selected, animated = true)
    }

    /**
     * Read in onDraw together with the manifest and policy checks; no redraw is requested here.
     */
    fun setShouldDrawSyncState(shouldDraw: Boolean) {
        this.showSyncState = shouldDraw
    }

    /**
     * Overrides the value setMedia derived from the MIME type, until the next setMedia call.
     */
    fun setVideo(video: Boolean) {
        isVideo = video
    }

    /**
     * Nothing is drawn for NONE, CANT_SYNC or a missing state, icon or drawable. Otherwise the
     * icon goes bottom-right with the alpha from drawSyncOverlay. With width 200, a 24px icon and
     * a margin of 10, left = 166.
     */
    private fun drawSyncIcon(canvas: Canvas, syncIconAlpha: Int) {
        if (syncState == null || syncIcon == null) {
            return
        }

        when (syncState) {
            GalleryViewableMediaView.SyncState.NONE -> return
            GalleryViewableMediaView.SyncState.CANT_SYNC -> return
            GalleryViewableMediaView.SyncState.PENDING -> syncIcon!!.setMarker("pending")
            GalleryViewableMediaView.SyncState.LOADING -> syncIcon!!.setMarker("loading")
            GalleryViewableMediaView.SyncState.SYNCED -> syncIcon!!.setMarker("synced")
            else -> return
        }

        val drawable = syncIcon!!.drawable() ?: return

        val left = width - drawable.getIntrinsicWidth() - iconMargin
        val top = height - drawable.getIntrinsicHeight() - iconMargin
        val right = left + drawable.getIntrinsicWidth()
        val bottom = top + drawable.getIntrinsicHeight()
        drawable.setBounds(left, top, right, bottom)
        drawable.alpha = syncIconAlpha
        drawable.draw(canvas)
    }

    private fun drawVideoBadge(canvas: Canvas) {
        val drawable = videoIcon ?: return
        val margin = iconMargin
        val left = margin
        val top = height - drawable.getIntrinsicHeight() - margin
        val right = margin + drawable.getIntrinsicWidth()
        val bottom = top + drawable.getIntrinsicHeight()
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    /**
     * updateDownloadStatus maps FileSyncManager.UploadState onto these values one to one.
     */
    enum class SyncState {
        NONE,
        CANT_SYNC,
        PENDING,
        LOADING,
        SYNCED
    }

    /**
     * Sets the bounds once at the origin with the intrinsic size, which is what drawMediaBadge's
     * translation assumes.
     */
    private fun getMediaBadge(): UnreadBadgeDrawable {
        if (mediaBadge == null) {
            mediaBadge = UnreadBadgeDrawable(context)
            mediaBadge!!.setBounds(0, 0, mediaBadge!!.getIntrinsicWidth(), mediaBadge!!.getIntrinsicHeight())
        }

        return mediaBadge!!
    }

    companion object {
        // Margin of the corner icons in pixels, computed once.
        private var iconMargin = -1
    }
}
