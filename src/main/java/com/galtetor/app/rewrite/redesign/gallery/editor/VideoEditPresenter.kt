/*
 * Drives a video editing screen: it fetches the chosen media file, downloading it first when
 * needed and when the connection allows, then holds the crop, trim, brightness and contrast values
 * that the view changes through setters. On export it reads duration, size and rotation from the
 * cached source file, builds a Media3 Transformer job with clipping and effects, and writes an
 * H.264 file to a newly created storage directory. When the Transformer reports completion, the
 * output is imported into the original's album, moved next to the original if that album uses a
 * custom order, and its id is returned as the screen result. The exporting flag, the presenter's
 * disposables and a 200 ms progress poll tie the running export to the screen's lifetime.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.content.Context
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Crop
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BackupNetworkMonitor
import unnamed.BasePresenter
import unnamed.BrightnessContrastEffect
import unnamed.ConnectivityObserver
import unnamed.DecoyMode
import unnamed.DocumentStore
import unnamed.MediaFileCache
import unnamed.MediaRepository
import unnamed.MediaStorage
import unnamed.MediaType
import unnamed.SortOrder
import unnamed.VideoEditSource
import unnamed.completeWhenConnected
import unnamed.describeThrowableBrief
import unnamed.getOriginalMedia
import unnamed.runPeriodically
import unnamed.subscribeSingleTrackedWithCallbacks

/**
 * Keeps the edit state across view attachments. A null mediaFileId makes the screen close as soon
 * as a view is attached.
 */
class VideoEditPresenter(
    private val context: Context,
    private val mediaFileId: String?,
    private val mediaRepository: MediaRepository,
    private val mediaStorage: MediaStorage,
    private val connectivity: ConnectivityObserver,
    private val networkMonitor: BackupNetworkMonitor,
    private val importExportManager: ImportExportController,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<EditorView>() {
    /**
     * Set only after loadMedia succeeds. exportEdits closes the view if this is still null.
     */
    private var mediaFile: MediaFile? = null

    /**
     * Crop in normalized coordinates from -1 to 1 with y pointing up, so top is greater than
     * bottom. It is compared by value with defaultCropRect to detect a crop edit.
     */
    private var cropRect = defaultCropRect
    /**
     * Zero means unchanged for both brightness and contrast. Any other value enables undo and adds
     * the brightness/contrast effect on export.
     */
    private var brightness: Float = 0F
    private var contrast: Float = 0F
    private var zoom: Float = 0F
    /**
     * Start and end of the kept part, as fractions of the clip duration. The default of 0 to 1
     * keeps the whole clip.
     */
    private var trimBounds = defaultRange
    /**
     * True from the moment the Transformer is started until its listener reports the outcome. Back
     * presses during that time ask for confirmation.
     */
    private var exporting = false

    override fun start() {
        super.start()
        analytics.dispatchEvent(
            AnalyticsEvents.mediaEditorView,
            mapOf(
                "type" to "VIDEO".lowercase(Locale.ROOT),
                "source file id" to mediaFileId
            )
        )
    }

    /**
     * Leaving while an export runs needs confirmation first. Otherwise the view closes at once.
     */
    fun onBackPressed() {
        if (exporting) {
            view?.showDiscardConfirmation { view?.close() }
        } else {
            view?.close()
        }
    }

    /**
     * Each attach restarts loading and replays the stored edit values into the view, so a
     * recreated view shows the same state. The undo state is recomputed last, after the values are
     * set.
     */
    override fun attachView(view: EditorView) {
        super.attachView(view)
        loadMedia()
        view.setCropRect(cropRect)
        view.setTrimBounds(trimBounds.first, trimBounds.second, zoom)
        view.setBrightness(brightness)
        view.setContrast(contrast)
        updateSaveButton()
    }

    /**
     * Loads the media file to edit, downloading it first when it is not available locally.
     */
    private fun loadMedia() {
        // Without an id there is nothing to edit, so the screen closes.
        if (mediaFileId == null) {
            view?.close()
            return
        }

        view?.setPreparingState(EditorView.PreparingState.READING)
        mediaRepository.getMediaFile(mediaFileId)
            .flatMap { file ->
                Single.fromCallable {
                    file to mediaStorage.getDownloadRequirement(listOf(file))
                }
            }
            .flatMap { (file, downloadReq) ->
                if (downloadReq.mediaFiles.isEmpty()) {
                    Single.just(file)
                } else {
                    // Storage is checked before connectivity, so a full device reports
                    // NoStorageException even when offline.
                    if (downloadReq.hasEnoughStorage()) {
                        view?.setPreparingState(EditorView.PreparingState.DOWNLOADING)
                        Single.fromCallable {
                            // The status is read once, at subscription. The download chain below
                            // is built each time but only runs in the branches that return it.
                            connectivity.readCurrentStatus()
                        }.flatMap { status ->
                            val download = mediaStorage.download(listOf(file)).completeWhenConnected(
                                connectivity
                            ).andThen(
                                Single.just(file)
                            )
                            // Branch order matters. allowsSync is checked first. Next, a
                            // Wi-Fi-only setting without an unmetered network counts as
                            // restricted, and this is checked before airplane mode or offline. Any
                            // other state still tries the download.
                            when {
                                status.allowsSync -> download
                                status.isSyncOverWiFiOnly && !status.isUnmeteredConnected -> {
                                    Single.error<MediaFile>(
                                        EditorStateException(
                                            EditorStateException.FailureReason.RESTRICTED_CONNECTION
                                        )
                                    )
                                }

                                status.isInAirplaneMode || !status.isOnline -> Single.error<MediaFile>(
                                    EditorStateException(
                                        EditorStateException.FailureReason.NO_CONNECTION
                                    )
                                )

                                else -> download
                            }
                        }
                    } else {
                        Single.error(NoStorageException(downloadReq))
                    }
                }
            }
            .subscribeSingleTrackedWithCallbacks(disposables, { mediaFile ->
                this.mediaFile = mediaFile
                // The file was just stored for exportEdits. Progress is hidden before the media is
                // shown.
                view?.hideProgress()
                view?.showMedia(mediaFile)
            }, { e ->
                view?.hideProgress()
                // Each failure reason gets its own dialog, whose buttons either close the screen
                // or retry.
                when (e) {
                    is EditorStateException -> when (e.type) {
                        EditorStateException.FailureReason.RESTRICTED_CONNECTION -> view?.showRestrictedConnectionError(
                            { view?.close() },
                            {
                                // The second button turns off the Wi-Fi-only setting through the
                                // network monitor, then runs the whole load again from the start.
                                networkMonitor.setBackupOnWifi(false)
                                loadMedia()
                            }
                        )

                        // Retry reruns the full load, including the storage and connectivity
                        // checks.
                        EditorStateException.FailureReason.NO_CONNECTION -> view?.showNoConnectionError(
                            { view?.close() },
                            { loadMedia() }
                        )

                        EditorStateException.FailureReason.NO_STORAGE -> {
                            // Only a NoStorageException carries a download requirement to show.
                            // Any other error with this reason gets the generic acknowledgement.
                            if (e is NoStorageException) {
                                view?.showDownloadRequirement(e.downloadRequirement) { view?.close() }
                            } else {
                                view?.showDiscardAcknowledgement { view?.close() }
                            }
                        }
                    }

                    else -> view?.showDiscardAcknowledgement { view?.close() }
                }
            })
    }

    /**
     * Called after every setter, so the button follows the current values. Each check compares
     * against the defaults, so setting brightness to 0.3 and then back to 0 disables undo again.
     */
    private fun updateSaveButton() {
        // Only enable Undo if actual changes were made
        val enabled = hasCropChanged() || hasTrimChanged() || hasBrightnessChanged() || hasContrastChanged()
        view?.setUndoEnabled(enabled)
    }

    private fun hasBrightnessChanged() = brightness != 0F

    private fun hasContrastChanged() = contrast != 0F

    /**
     * RectF equality compares all four coordinates, so a crop dragged back exactly to the full
     * frame counts as unchanged.
     */
    private fun hasCropChanged() = cropRect != defaultCropRect

    /**
     * Pair equality compares both floats, so bounds of exactly 0 and 1 count as no trim.
     */
    private fun hasTrimChanged() = trimBounds != defaultRange

    fun setBrightness(brightness: Float) {
        this.brightness = brightness
        updateSaveButton()
    }

    fun setContrast(contrast: Float) {
        this.contrast = contrast
        updateSaveButton()
    }

    fun setCropRect(cropRect: RectF) {
        this.cropRect = cropRect
        updateSaveButton()
    }

    /**
     * Both bounds are fractions of the duration. exportEdits multiplies them by the clip length in
     * milliseconds.
     */
    fun setTrimBounds(boundStart: Float, boundEnd: Float) {
        trimBounds = boundStart to boundEnd
        updateSaveButton()
    }

    fun onDiscard() {
        view?.close()
    }

    fun onDismiss() {
        view?.close()
    }

    /**
     * Exports the current edits as a new video and imports it. Every early failure is sent to
     * analytics with a reason before a dialog is shown or the view closes.
     */
    @Suppress("TooGenericExceptionCaught")
    fun exportEdits() {
        // Editing controls are turned off while the export runs.
        view?.setUndoEnabled(false)
        view?.setRedoEnabled(false)
        analytics.dispatchEvent(
            AnalyticsEvents.mediaEditorApply,
            mapOf(
                "type" to "VIDEO".lowercase(Locale.ROOT),
                "source file id" to mediaFileId,
                "is crop edit" to hasCropChanged(),
                "is trim edit" to hasTrimChanged(),
                "is brightness edit" to hasBrightnessChanged(),
                "is contrast edit" to hasContrastChanged()
            )
        )

        // Without a loaded file there is nothing to export, so the screen closes without a dialog.
        val originalFile = mediaFile ?: run {
            analytics.dispatchEvent(
                AnalyticsEvents.mediaEditorImportFailure,
                mapOf(
                    "reason" to "missing media file",
                    "source file id" to mediaFileId,
                )
            )
            view?.close()
            return
        }

        val originalMedia = originalFile.getOriginalMedia() ?: run {
            analytics.dispatchEvent(
                AnalyticsEvents.mediaEditorImportFailure,
                mapOf(
                    "reason" to "missing original media",
                    "source file id" to mediaFileId,
                )
            )
            view?.showSaveAcknowledgement { view?.close() }
            return
        }

        // The Transformer reads this locally cached copy, and the metadata below comes from the
        // same file.
        val sourceFile = MediaFileCache.getMediaFile(context, originalFile.id, originalMedia.type)

        // The retriever is released right after reading. A missing rotation is allowed and falls
        // into the unrotated branch below.
        val tempRetriever = MediaMetadataRetriever()
        tempRetriever.setDataSource(sourceFile.absolutePath)
        val duration = tempRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong()
        val rotation =
            tempRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toInt()
        val sourceWidth =
            tempRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
        val sourceHeight =
            tempRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
        tempRetriever.release()
        // Without duration or dimensions, neither the trim positions nor the output size can be
        // computed.
        if (duration == null || sourceWidth == null || sourceHeight == null) {
            analytics.dispatchEvent(
                AnalyticsEvents.mediaEditorImportFailure,
                mapOf(
                    "reason" to "missing metadata",
                    "source file id" to mediaFileId,
                )
            )
            view?.showSaveAcknowledgement { view?.close() }
            return
        }

        // A 1920x1080 clip with rotation 90 yields 1080 by 1920, so the output size follows the
        // rotated orientation. Any other rotation value keeps the stored order.
        val (sourceRawWidth, sourceRawHeight) = when (rotation) {
            90, 270 -> sourceHeight to sourceWidth
            else -> sourceWidth to sourceHeight
        }

        // Trim fractions become clip positions. For a 10000 ms clip with bounds 0.2 to 0.8, the
        // output keeps 2000 ms to 8000 ms.
        val editedMediaItem =
            MediaItem.Builder().setUri(sourceFile.path).setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs((duration * trimBounds.first).toLong())
                    .setEndPositionMs((duration * trimBounds.second).toLong())
                    .build()
            ).build()

        // Crop coordinates span 2 units per axis, so half the width or height is the fraction
        // kept. height() is bottom minus top, which is negative here, hence the minus sign. For
        // left -0.5, right 0.5, top 0.5 and bottom -0.5, both factors are 0.5.
        val startX = cropRect.width() / 2F
        val startY = -cropRect.height() / 2F

        val videoEffects = mutableListOf<Effect>()

        // Effects run in list order, so brightness and contrast are applied before the crop.
        if (hasBrightnessChanged() || hasContrastChanged()) {
            videoEffects.add(BrightnessContrastEffect(brightness, contrast))
        }
        if (hasCropChanged()) {
            // Apply custom crop image on the final output
            videoEffects.add(
                Crop(
                    cropRect.left,
                    cropRect.right,
                    cropRect.bottom,
                    cropRect.top
                )
            )
            // Sets the output to the kept fraction of the source size and fits the cropped picture
            // into it. With both factors at 0.5, a 1920x1080 source gives 960x540.
            videoEffects.add(
                Presentation.createForWidthAndHeight(
                    (sourceRawWidth * startX).toInt(),
                    (sourceRawHeight * startY).toInt(),
                    Presentation.LAYOUT_SCALE_TO_FIT
                )
            )
        }
        // The first list, for audio processors, is empty, so only the video effects are added.
        val videoEffect = Effects(emptyList(), videoEffects)
        val editItem = EditedMediaItem.Builder(editedMediaItem)
            .setEffects(videoEffect)
            .build()

        // The output gets a fresh id, which later also becomes the id of the imported media file.
        val editFileId = DocumentStore.randomId()
        val storageDir = mediaStorage.getDirectory(editFileId)
        // Only an exception thrown by mkdirs is reported here, together with the new id, before
        // the dialog.
        try {
            storageDir.mkdirs()
        } catch (e: Exception) {
            analytics.dispatchEvent(
                AnalyticsEvents.mediaEditorImportFailure,
                mapOf(
                    "reason" to "mkdirs",
                    "error message" to e.message,
                    "error raw" to e.describeThrowableBrief(),
                    "source file id" to mediaFileId,
                    "edit file id" to editFileId,
                )
            )
            view?.showSaveAcknowledgement { view?.close() }
            return
        }

        // The Transformer writes straight to this file. The import later reads it by path, by URI
        // and by size.
        val editFile = mediaStorage.getFile(editFileId, MediaType.VIDEO)

        // Output is encoded as H.264. The listener turns completion into an import and errors into
        // a dialog.
        val transformer = Transformer.Builder(context).setVideoMimeType(MimeTypes.VIDEO_H264)
            .addListener(object : Transformer.Listener {
                override fun onCompleted(
                    composition: Composition,
                    exportResult: ExportResult
                ) {
                    super.onCompleted(composition, exportResult)
                    val presenter = this@VideoEditPresenter
                    // Progress is shown as complete before the import starts.
                    presenter.view?.setExportProgress(100)

                    // The name is built from the current time in a fixed digit layout that does
                    // not depend on the device language.
                    val timeStamp = SimpleDateFormat(
                        "yyyyMMdd_HHmmss",
                        Locale.US
                    ).format(Date())
                    val fileName = "${timeStamp}_video.mp4"

                    val importAlbumId = originalFile.albumId

                    // The copy goes into the original's album. Its creation time is one
                    // millisecond after the source file's modification time, and its import time
                    // one millisecond after the original's, so by either time it sits just after
                    // the original.
                    importExportManager.importItemAt(
                        VideoEditSource,
                        ImportFile(
                            uri = Uri.fromFile(editFile).toString(),
                            filePath = editFile.absolutePath,
                            size = editFile.length(),
                            mediaFileId = editFileId,
                            fileMetadata = FileMetadata(
                                name = fileName,
                                createdAtMs = sourceFile.lastModified() + 1L
                            )
                        ),
                        targetAlbumId = importAlbumId,
                        fallbackVaultType = DecoyMode.REAL,
                        importedAt = originalFile.importedAt + 1L
                    ).andThen(
                        presenter.mediaRepository.getMediaFile(editFileId)
                    ) // Move the imported video next to the original when the album has a custom sort
                        .flatMap { newMediaFile ->
                            presenter.mediaRepository.getAlbum(importAlbumId).map { it.sortOrder == SortOrder.BY_CUSTOM_FILE_ORDER }
                                .flatMap { hasCustomSort ->
                                    if (hasCustomSort) {
                                        // The new and the original file are passed in this order.
                                        // The new file is emitted once the reorder completes.
                                        presenter.mediaRepository.reorderMediaFile(
                                            importAlbumId,
                                            newMediaFile,
                                            originalFile
                                        )
                                            .andThen(Single.just(newMediaFile))
                                    } else {
                                        Single.just(newMediaFile)
                                    }
                                }
                        }
                        .subscribeSingleTrackedWithCallbacks(presenter.disposables, {
                            // The flag is cleared on both outcomes, so back presses no longer ask
                            // for confirmation.
                            exporting = false
                            presenter.analytics.dispatchEvent(
                                AnalyticsEvents.mediaEditorImportComplete,
                                mapOf(
                                    "source file id" to presenter.mediaFileId,
                                    "edit file id" to editFileId,
                                )
                            )
                            // The new file's id is handed back in the result bundle before the
                            // screen closes.
                            presenter.enabler.setScreenResult(
                                1023,
                                1024,
                                Bundle().apply {
                                    putString("imported_media_file_id", it.id)
                                }
                            )
                            presenter.view?.close()
                        }, {
                            exporting = false
                            presenter.view?.showSaveAcknowledgement { presenter.view?.close() }
                            presenter.analytics.dispatchEvent(
                                AnalyticsEvents.mediaEditorImportFailure,
                                mapOf(
                                    "reason" to "import error",
                                    "error message" to it.message,
                                    "error raw" to it.describeThrowableBrief(),
                                    "source file id" to presenter.mediaFileId,
                                    "edit file id" to editFileId,
                                )
                            )
                        })
                }

                // On export failure the flag is cleared, the save dialog is shown and the
                // exception is sent to analytics. No import happens.
                override fun onError(
                    composition: Composition,
                    exportResult: ExportResult,
                    exportException: ExportException
                ) {
                    super.onError(composition, exportResult, exportException)
                    val presenter = this@VideoEditPresenter
                    exporting = false
                    presenter.view?.showSaveAcknowledgement { presenter.view?.close() }
                    presenter.analytics.dispatchEvent(
                        AnalyticsEvents.mediaEditorImportFailure,
                        mapOf(
                            "reason" to "import error",
                            "error message" to exportException.message,
                            "error raw" to exportException.describeThrowableBrief(),
                            "source file id" to presenter.mediaFileId,
                            "edit file id" to editFileId,
                        )
                    )
                }
            }).build()
        transformer.start(editItem, editFile.absolutePath)
        // The flag is set right after start. The listener clears it when the export ends.
        exporting = true
        // The same holder is reused by every poll and receives the percentage when progress is
        // available.
        val progressHolder = ProgressHolder()
        val progressTimerSubscription = CompositeDisposable()
        // This composite stays empty and only serves as a signal. Once added to the presenter's
        // disposables, it becomes disposed when those are cleared or disposed, which the poll
        // checks.
        val exportCompleted = CompositeDisposable()
        val presenter = this@VideoEditPresenter
        presenter.disposables.add(exportCompleted)

        // Poll the export progress; cancel the export once the presenter's disposables are cleared
        runPeriodically(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
            // Every 200 ms on the main thread, the view gets the latest percentage. NOT_STARTED
            // means no export is running any more, whether it finished or failed, so polling
            // stops.
            val progressState = transformer.getProgress(progressHolder)
            presenter.view?.setExportProgress(progressHolder.progress)
            if (progressState == Transformer.PROGRESS_STATE_NOT_STARTED) {
                progressTimerSubscription.dispose()
            }

            // When the presenter tears down, the export is cancelled and polling stops. Errors
            // thrown by cancel are ignored, so the timer is still disposed.
            if (exportCompleted.isDisposed) {
                try {
                    transformer.cancel()
                } catch (e: Throwable) {
                }
                progressTimerSubscription.dispose()
            }
        }.addTo(progressTimerSubscription)
    }

    companion object {
        /**
         * Both defaults mean no edit: the whole clip, and the full frame as left -1, top 1, right
         * 1, bottom -1.
         */
        private val defaultRange = 0F to 1F
        private val defaultCropRect = RectF(-1F, 1F, 1F, -1F)
    }
}
