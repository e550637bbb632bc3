/*
 * Pulls preview frames from a video file in the background, starting at construction, and
 * publishes them through a BehaviorSubject. The duration is read first. Up to 17 frames are then
 * taken at sixteenths of the timeline in three coarse-to-fine passes, scaled to at most 600 px,
 * and cached by timestamp. A frame is pushed as soon as it is extracted if it lies near the
 * current seek position. seekTo pushes the nearest cached frame. release stops extraction and
 * recycles every cached bitmap.
 */
package unnamed

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import kotlin.math.abs

class VideoFrameExtractor(private val videoFile: File) {

    sealed class VideoFrameState {
        data class Ready(val bitmap: Bitmap) : VideoFrameState()
        data class Error(val message: String) : VideoFrameState()
    }

    /**
     * Stays 0 until extractDuration reads the metadata.
     */
    private var durationMs = 0L
    /**
     * Written by seekTo and read during extraction to decide whether a new frame is pushed.
     */
    private var currentTimestampMs = 0L
    private val frameSubject = BehaviorSubject.create<VideoFrameState>()
    /**
     * Keyed by timestamp in milliseconds. Its monitor guards all cache access and the released
     * re-check.
     */
    private val frameCache = LinkedHashMap<Long, Bitmap>()
    private val disposables = CompositeDisposable()
    /**
     * Volatile so the extraction loop sees release() without taking the lock.
     */
    @Volatile
    private var released = false

    init {
        loadPreview()
    }

    private fun loadPreview() {
        val extractDamnFrames = Single.fromCallable {
            extractDuration()
        }

        // A successful load ends by pushing the frame nearest the current position, so subscribers
        // get a frame even if none fell within the push window. A failure logs the error and
        // pushes an Error state.
        extractDamnFrames.subscribeSingleTrackedWithCallbacks (
            disposables,
            onSuccess = ::emitCurrentFrame,
            onError = ::onExtractError
        )
    }

    /**
     * The Unit parameter only matches the success callback's signature.
     */
    private fun emitCurrentFrame(unit: Unit) {
        getNearestFrame(currentTimestampMs)?.let { bitmap ->
            frameSubject.onNext(VideoFrameState.Ready(bitmap))
        }
    }

    private fun onExtractError(error: Throwable) {
        Logger2.ErrorLogger.error(error, "Failed to extract video preview frames")
        frameSubject.onNext(VideoFrameState.Error(error.message ?: "Unknown error"))
    }

    private fun extractDuration() {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoFile.absolutePath)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing or unparsable duration becomes 0. That value throws below, and the error
            // reaches onExtractError.
            durationMs = durationStr?.toLongOrNull() ?: 0L

            if (durationMs <= 0) {
                throw IllegalStateException("Invalid video duration")
            }

            extractFrames(retriever)
        } finally {
            // Runs on success and on failure, including the invalid-duration throw.
            retriever.release()
        }
    }

    private fun extractFrames(retriever: MediaMetadataRetriever) {
        // First pass: every 8th of the 16 timeline positions.
        extractFramesAt(retriever, listOf(0, 8, 16))

        // Second pass: the remaining even positions.
        extractFramesAt(retriever, listOf(2, 4, 6, 10, 12, 14))

        // Third pass: the odd positions.
        extractFramesAt(retriever, listOf(1, 3, 5, 7, 9, 11, 13, 15))
    }

    private fun extractFramesAt(retriever: MediaMetadataRetriever, indices: List<Int>) {
        for (i in indices) {
            // Checked before each frame so that release stops work between frames.
            if (released) return
            // With a duration of 8000 ms, i = 3 gives 1500 ms and i = 16 gives 8000 ms. Integer
            // division truncates.
            val timestampMs = (durationMs * i) / 16
            val bitmap = retriever.getFrameAtTime(
                timestampMs * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            )
            if (bitmap != null) {
                val scaledBitmap = scaleToFit(bitmap)
                // Only recycles the original when scaling produced a separate bitmap.
                if (scaledBitmap !== bitmap) {
                    bitmap.recycle()
                }
                synchronized(frameCache) {
                    // Re-checked under the lock. If release already emptied the cache, the new
                    // bitmap is recycled instead of being cached.
                    if (released) {
                        scaledBitmap.recycle()
                        return
                    }
                    frameCache[timestampMs] = scaledBitmap
                    // The window is duration/17. For a 17000 ms video, only frames within 1000 ms
                    // of the current position are pushed.
                    if (Math.abs(timestampMs - currentTimestampMs) < durationMs / 17) {
                        frameSubject.onNext(VideoFrameState.Ready(scaledBitmap))
                    }
                }
            }
        }
    }

    private fun scaleToFit(bitmap: Bitmap): Bitmap {
        val targetSize = 600
        val width = bitmap.width
        val height = bitmap.height

        if (width <= targetSize && height <= targetSize) {
            return bitmap
        }

        // A 1920x1080 frame gives min(0.3125, 0.556) = 0.3125, so the result is 600x337.
        val scale = Math.min(targetSize / width.toFloat(), targetSize / height.toFloat())

        return Bitmap.createScaledBitmap(bitmap, (width * scale).toInt(), (height * scale).toInt(), true)
    }

    /**
     * Before any frame is cached, this only records the position. Later frames near it are pushed
     * during extraction.
     */
    fun seekTo(timestampMs: Long) {
        currentTimestampMs = timestampMs
        getNearestFrame(timestampMs)?.let { bitmap ->
            frameSubject.onNext(VideoFrameState.Ready(bitmap))
        }
    }

    /**
     * Exposed as an Observable so that callers cannot push states themselves.
     */
    fun getFrames(): Observable<VideoFrameState> = frameSubject

    fun release() {
        disposables.clear()
        synchronized(frameCache) {
            released = true
            for (bitmap in frameCache.values) {
                bitmap.recycle()
            }
            frameCache.clear()
        }
    }

    /**
     * A linear scan over the cache. When two entries are equally close, the earlier-inserted one
     * wins.
     */
    fun getNearestFrame(timestampMs: Long): Bitmap? {
        synchronized(frameCache) {
            if (frameCache.isEmpty()) return null

            return frameCache.entries.minByOrNull { (key, _) ->
                abs(key - timestampMs)
            }?.value
        }
    }

    companion object {

    }
}
