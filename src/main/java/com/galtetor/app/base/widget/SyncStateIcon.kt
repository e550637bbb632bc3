/*
 * Draws a square sync-status icon: a tinted cloud base chosen by `state`, plus an optional smaller
 * glyph inset inside it. Colours and an initial state come from XML attributes when the view is
 * built. Assigning `state` triggers a redraw. While `state` is UPLOADING or DOWNLOADING, `onDraw`
 * advances a time-based progress value and calls `invalidate()` on every frame, which keeps the
 * view redrawing itself. That progress value moves a clip band that sweeps the primary-coloured
 * glyph over a secondary-coloured copy.
 */
package com.galtetor.app.base.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.getkeepsafe.morpheus.R
import unnamed.StyleableIds

/**
 * Sync state icon with fill upload / fill download modes
 */
class SyncStateIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Tints are applied with SRC_IN, so only each drawable's alpha shape survives and these
     * colours replace its pixels; XML attributes may override all three.
     */
    private var emptyIconColor = Color.argb(255, 255, 255, 255)
    private var primaryIconColor = Color.argb(255, 40, 40, 40)
    private var secondaryIconColor = Color.argb(255, 160, 160, 160)

    private val cloudFullIcon = ContextCompat.getDrawable(context, R.drawable.ic_cloud_full_24dp)
    private val cloudEmptyIcon = ContextCompat.getDrawable(context, R.drawable.ic_cloud_empty_24dp)
    private val cloudOffIcon = ContextCompat.getDrawable(context, R.drawable.ic_cloud_off_white_24dp)
    private val uploadIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_upload_24dp)
    private val downloadIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_download_24dp)
    private val checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check_18dp)
    private val errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error_cross_24dp)
    private val spaceSaverIcon = ContextCompat.getDrawable(context, R.drawable.ic_space_saver_white_24_px)

    /**
     * Animation phase in 0..1; one full sweep lasts `animationDuration` ms. It persists across
     * frames, so it resumes where it stopped if the state later returns to uploading or
     * downloading.
     */
    private var progress = 0f
    private var lastFrameTime = 0L
    private val animationDuration = 2000L
    private val drawBounds = Rect()

    var state: State = State.NONE
        set(value) {
            // Redraws only on a real change; setting the same state again does nothing.
            val changed = value != field
            field = value
            if (changed) {
                invalidate()
            }
        }

    init {
        applyAttributes(context.obtainStyledAttributes(attrs, StyleableIds.SyncStateIcon))
    }

    /**
     * Reads attributes by their index positions 0 to 3: three colours, then an integer state code.
     * Absent attributes keep the defaults above. Codes 2 to 9 map to states, and any other value
     * gives NONE. The array is recycled here, so callers must not use it afterwards.
     */
    fun applyAttributes(array: TypedArray) {
        if (array.hasValue(0)) {
            emptyIconColor = array.getColor(0, emptyIconColor)
        }

        if (array.hasValue(1)) {
            primaryIconColor = array.getColor(1, primaryIconColor)
        }

        if (array.hasValue(2)) {
            secondaryIconColor = array.getColor(2, secondaryIconColor)
        }

        if (array.hasValue(3)) {
            state = when (array.getInt(3, 0)) {
                2 -> State.ENQUEUED_TO_UPLOAD
                3 -> State.ENQUEUED_TO_DOWNLOAD
                4 -> State.UPLOADING
                5 -> State.DOWNLOADING
                6 -> State.SYNCED
                7 -> State.SPACE_SAVED
                8 -> State.ERROR
                9 -> State.LOCAL_ONLY
                else -> State.NONE
            }
        }

        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val baseIcon = when (state) {
            State.NONE -> {
                null
            }
            State.ENQUEUED_TO_UPLOAD, State.ENQUEUED_TO_DOWNLOAD -> {
                cloudEmptyIcon
            }
            State.UPLOADING, State.DOWNLOADING, State.SYNCED, State.ERROR -> {
                cloudFullIcon
            }
            State.SPACE_SAVED -> {
                spaceSaverIcon
            }
            State.LOCAL_ONLY -> {
                cloudOffIcon
            }
        }

        // Only the four "active" states get an inner glyph; the rest show the base icon alone.
        val fillIcon = when (state) {
            State.NONE, State.ENQUEUED_TO_UPLOAD, State.ENQUEUED_TO_DOWNLOAD, State.SPACE_SAVED, State.LOCAL_ONLY -> {
                null
            }
            State.UPLOADING -> {
                uploadIcon
            }
            State.DOWNLOADING -> {
                downloadIcon
            }
            State.SYNCED -> {
                checkIcon
            }
            State.ERROR -> {
                errorIcon
            }
        }

        if (state == State.UPLOADING || state == State.DOWNLOADING) {
            // Progress grows by elapsed time over duration. For example, 40 ms since the last
            // frame adds 40/2000 = 0.02. The first frame, with no earlier timestamp, starts at 0.
            progress = if (lastFrameTime == 0L) {
                0f
            }
            else {
                val delta = (System.currentTimeMillis() - lastFrameTime).toFloat()
                progress + (delta / animationDuration)
            }

            // Wraps to 0 instead of subtracting 1, so the loop restarts at a clean zero.
            if (progress >= 1f) {
                progress = 0f
            }

            lastFrameTime = System.currentTimeMillis()
            // Requests another frame from inside `onDraw`, so the view keeps redrawing itself
            // while the transfer states last.
            invalidate()
        }

        canvas.clipRect(0, 0, width, height)
        baseIcon?.let {
            it.setColorFilter(emptyIconColor, PorterDuff.Mode.SRC_IN)
            it.bounds.set(0, 0, width, height)
            it.draw(canvas)
        }

        // Inner glyph box covers 60% of each side, offset towards the lower right. For width 100
        // this is x 18..78, and for height 100 it is y 23..83.
        drawBounds.set((width * .18f).toInt(), (height * .23f).toInt(), (width * .78f).toInt(), (height * .83f).toInt())

        // Uploading: the primary-colored part sweeps upwards over the secondary-colored icon
        if (state == State.UPLOADING) {
            fillIcon?.let {
                it.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN)
                it.bounds.set(drawBounds)
                it.draw(canvas)
            }

            // The first half reveals from the bottom up, and the second half uncovers from the
            // bottom up. With height 100, progress 0.25 clips y 50..100, so the bottom half is
            // primary. Progress 0.75 clips y 0..50, so only the top half is primary.
            if (progress <= .5f) {
                canvas.clipRect(0, ((1f - (progress * 2f)) * height).toInt(), width, height)
            }
            else {
                // Clips intersect with the earlier full-view clip; the canvas is not restored, so
                // nothing may be drawn after this branch expecting the full area.
                canvas.clipRect(0, 0, width, ((1f - ((progress - .5f) * 2f)) * height).toInt())
            }

            fillIcon?.let {
                it.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN)
                it.bounds.set(drawBounds)
                it.draw(canvas)
            }
        }
        // Downloading: the primary-colored part sweeps downwards over the secondary-colored icon
        else if (state == State.DOWNLOADING) {
            fillIcon?.let {
                it.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN)
                it.bounds.set(drawBounds)
                it.draw(canvas)
            }

            // The mirror image of uploading. With height 100, progress 0.25 shows y 0..50 in
            // primary, and 0.75 shows y 50..100.
            if (progress <= .5f) {
                canvas.clipRect(0, 0, width, (progress * 2f * height).toInt())
            }
            else {
                canvas.clipRect(0, ((progress - .5f) * 2f * height).toInt(), width, height)
            }

            fillIcon?.let {
                it.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN)
                it.bounds.set(drawBounds)
                it.draw(canvas)
            }
        }
        else {
            // Static glyphs, the check and the error cross, are drawn once in primary colour with
            // no clipping.
            fillIcon?.let {
                it.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN)
                it.bounds.set(drawBounds)
                it.draw(canvas)
            }
        }
    }

    enum class State {
        NONE, ENQUEUED_TO_UPLOAD, ENQUEUED_TO_DOWNLOAD, UPLOADING, DOWNLOADING, SYNCED, SPACE_SAVED, ERROR, LOCAL_ONLY
    }
}
