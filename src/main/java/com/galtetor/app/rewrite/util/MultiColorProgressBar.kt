/*
 * Draws a horizontal bar split into coloured segments, with a legend of labelled dots beneath it.
 * Segments are appended through addSegment, and each one takes a share of the width equal to its
 * progress divided by max. onLayout builds the rounded clip path that draw uses for the bar.
 * onMeasure sizes the height to fit the bar plus either one legend row or one row per labelled
 * segment. The legend layout depends on labelsOrientation, which can be set from XML or in code.
 */
package com.galtetor.app.rewrite.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.galtetor.app.R
import unnamed.clipPathSafe
import kotlin.math.max

/**
 * A custom progress bar that consists of segments of different colors.
 */
class MultiColorProgressBar @JvmOverloads constructor(
                              context: Context, attrs: AttributeSet? = null,
                              defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    enum class FillMode {
        FILL,
        STRIPES
    }

    enum class LabelsOrientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * progress is measured in units of max; label null means the segment is drawn in the bar but
     * left out of the legend.
     */
    class Segment(val progress: Int, val color: Int, val label: String?, val fillMode: FillMode)

    /**
     * The whole width corresponds to this value, so a progress of 2500 fills about a quarter of
     * the bar.
     */
    var max = 10000
    var trackColor: Int
    var barHeight: Float
    var gapSize: Int
    var textSize: Int
    var rowSpacing: Int
    var labelsOrientation: LabelsOrientation = LabelsOrientation.HORIZONTAL
    var labelOffset: Int
    var labelColor: Int
    var segmentSpacing: Float
    var stripeWidth: Float
    var minSegmentWidth: Float
    var dotRadius: Float
    var labelSpacing: Float

    /**
     * Painted under STRIPES segments so the gaps between the diagonal lines show this colour
     * rather than the track.
     */
    private val stripeBackgroundColor = Color.argb(255, 255, 255, 255)

    private val segments = mutableListOf<Segment>()
    private val paint = Paint()
    /**
     * Stays empty until the first onLayout, and is rebuilt on every layout from the current width
     * and barHeight.
     */
    private var roundRectPath = Path()
    private val textBounds = Rect()
    private val barBounds = RectF()

    init {
        trackColor = Color.argb(255, 200, 200, 200)
        labelColor = Color.argb(255, 30, 30, 30)
        barHeight = context.resources.displayMetrics.density * 16f
        gapSize = (context.resources.displayMetrics.density * 16).toInt()
        textSize = (context.resources.displayMetrics.density * 12).toInt()
        rowSpacing = (context.resources.displayMetrics.density * 12).toInt()
        labelOffset = (context.resources.displayMetrics.density * 4).toInt()
        segmentSpacing = context.resources.displayMetrics.density * 2f
        stripeWidth = context.resources.displayMetrics.density * 2f
        minSegmentWidth = context.resources.displayMetrics.density * 4f
        dotRadius = context.resources.displayMetrics.density * 5f
        labelSpacing = context.resources.displayMetrics.density * 16f

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MultiColorProgressBar)

        if (attributes.hasValue(R.styleable.MultiColorProgressBar_mcpbTrackColor)) {
            trackColor = attributes.getColor(R.styleable.MultiColorProgressBar_mcpbTrackColor, trackColor)
        }
        if (attributes.hasValue(R.styleable.MultiColorProgressBar_mcpbMeterHeight)) {
            barHeight = attributes.getDimension(R.styleable.MultiColorProgressBar_mcpbMeterHeight, barHeight)
        }
        // The XML integer is used as an enum index, so 0 selects HORIZONTAL and 1 selects
        // VERTICAL; the declaration order of the enum must stay in step with the attribute values.
        labelsOrientation = LabelsOrientation.values()[attributes.getInt(R.styleable.MultiColorProgressBar_labelsOrientation, labelsOrientation.ordinal)]
        minSegmentWidth = attributes.getDimension(R.styleable.MultiColorProgressBar_minSegmentWidth, minSegmentWidth)
        if (attributes.hasValue(R.styleable.MultiColorProgressBar_labelColor)) {
            labelColor = attributes.getColor(R.styleable.MultiColorProgressBar_labelColor, labelColor)
        }

        attributes.recycle()

        // Sample segments so the layout editor preview shows a populated bar; at runtime the list
        // starts empty.
        if (isInEditMode) {
            addSegment(162, Color.argb(255, 0, 122, 255), "My Vault")
            addSegment(0, Color.argb(255, 175, 82, 222), "Decoy Vault")
            addSegment(4, Color.argb(255, 255, 149, 0), "Trash")
            addSegment(5, Color.argb(255, 80, 80, 80), fillMode = FillMode.STRIPES, label = null)
        }
    }

    fun clearSegments() {
        segments.clear()
        invalidate()
    }

    fun addSegment(progress: Int, color: Int, label: String?, fillMode: FillMode = FillMode.FILL) {
        segments.add(Segment(progress, color, label, fillMode))
        invalidate()
        // Layout is requested as well as a redraw, because in VERTICAL mode the measured height
        // grows with the number of labelled segments.
        requestLayout()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.textSize = textSize.toFloat()
        canvas.run {
            save()
            // Everything up to the matching restore is clipped to the rounded bar, which spans the
            // full width and barHeight from the top edge.
            clipPathSafe(roundRectPath)

            // Background
            paint.color = trackColor
            drawRect(0f, this@MultiColorProgressBar.height.toFloat(), this@MultiColorProgressBar.width.toFloat(), 0f, paint)

            // Draw segments
            val progressWidth = this@MultiColorProgressBar.width + segmentSpacing
            var lastX = 0f

            segments.forEachIndexed { index, segment ->
                if (segment.progress != 0) {
                    val segmentRelativeWidth = segment.progress.toFloat() / max * progressWidth
                    // minSegmentWidth keeps tiny values visible: progress 1 at width 300 computes
                    // about 0.03 and is raised to the minimum. The first drawn slot (index 0) is
                    // also widened by barHeight/4.
                    val drawWidth = max(minSegmentWidth, segmentRelativeWidth) + (if (index == 0) {
                        barHeight/4
                    } else {
                        0f
                    })
                    val adjustedLastX = lastX + drawWidth
                    val y0 = this@MultiColorProgressBar.height.toFloat()
                    val y1 = 0f

                    when(segment.fillMode) {
                        FillMode.FILL -> {
                            paint.style = Paint.Style.FILL
                            paint.color = segment.color
                            drawRect(lastX, y0, adjustedLastX, y1, paint)
                        }
                        FillMode.STRIPES -> {
                            paint.style = Paint.Style.FILL
                            paint.color = stripeBackgroundColor
                            drawRect(lastX, y0, adjustedLastX, y1, paint)

                            // The nested clip confines the diagonal lines to this segment's
                            // rectangle; the restore below removes only this clip and leaves the
                            // rounded one in place.
                            save()
                            clipRect(lastX, y0, adjustedLastX, y1)

                            paint.style = Paint.Style.STROKE
                            paint.color = segment.color
                            paint.strokeWidth = stripeWidth

                            val gap = stripeWidth
                            // Lines repeat every stripeWidth × 2.828; with stripeWidth 4 that is
                            // about 11.3 px. The first line starts barHeight to the left so the
                            // slanted strokes also cover the segment's left edge.
                            val width = stripeWidth * 2.828f

                            var currentX = lastX - barHeight + gap * 1.5f
                            val endX = adjustedLastX + stripeWidth

                            while(currentX < endX) {
                                // Each stroke climbs from lower left to upper right across
                                // barHeight horizontally and overshoots the top and bottom by
                                // stripeWidth, so the clip cuts its ends.
                                drawLine(currentX - stripeWidth, barHeight + stripeWidth, currentX + barHeight + stripeWidth, -stripeWidth, paint)
                                currentX += width
                            }

                            restore()
                        }
                    }
                    // The next segment starts after this one's width plus segmentSpacing, which
                    // leaves a gap where the track colour shows.
                    lastX += drawWidth.toFloat() + segmentSpacing
                }
            }

            // Drops the rounded clip so the legend can be drawn below the bar.
            restore()

            // Segment labels
            if (labelsOrientation == LabelsOrientation.HORIZONTAL) {
                // One legend row near the bottom: a dot, then the text three dot radii to its
                // right. The x position advances by the text width + 5 dotRadius + labelSpacing;
                // with text 80, dotRadius 10 and labelSpacing 32 that is 162.
                var currentX = barHeight/2
                // The height of "W" serves as a fixed glyph height, so every label sits centred on
                // its dot whatever letters it contains.
                paint.getTextBounds("W", 0, 1, textBounds)
                val textHeight = textBounds.height()
                segments.forEach { segment ->
                    val label = segment.label ?: return@forEach
                    paint.style = Paint.Style.FILL
                    paint.color = segment.color
                    val centerY = this@MultiColorProgressBar.height - labelOffset - (textSize / 2f)
                    drawCircle(currentX, centerY, dotRadius, paint)
                    paint.getTextBounds(label, 0, label.length, textBounds)
                    paint.color = labelColor
                    drawText(label, currentX + dotRadius * 3f, centerY + textHeight / 2f, paint)
                    currentX += textBounds.width() + dotRadius * 5f + labelSpacing
                }
            } else {
                // Rows are stacked so the last one ends labelOffset above the bottom. Example:
                // height 200, labelOffset 8, rowHeight 48 and two labels give a first centre at
                // 192 − 96 + 24 = 120, then 168.
                val rowHeight = textSize + rowSpacing
                val availableHeight = this@MultiColorProgressBar.height - labelOffset
                val totalTextRowsHeight = segments.filter { it.label != null }.size * rowHeight
                var currentY = availableHeight - totalTextRowsHeight + (rowHeight/2f)
                paint.getTextBounds("W", 0, 1, textBounds)
                val textHeight = textBounds.height()
                segments.forEach {segment ->
                    val label = segment.label ?: return@forEach
                    paint.style = Paint.Style.FILL
                    paint.color = segment.color
                    // Dot and label use fixed x positions of 50 and 100 px, while the progress
                    // value is right-aligned 20 px from the right edge.
                    drawCircle(50f, currentY, dotRadius, paint)

                    paint.alpha = 255
                    paint.color = labelColor
                    drawText(label, 100f, currentY + textHeight / 2f, paint)

                    val progressText = segment.progress.toString()
                    paint.getTextBounds(progressText, 0, progressText.length, textBounds)

                    // The alpha applies only to the progress value; setting the segment colour on
                    // the next row sets the alpha again.
                    paint.alpha = 180
                    drawText(progressText, this@MultiColorProgressBar.width - textBounds.width() - 20f, currentY + textHeight / 2f, paint)
                    currentY += textSize + rowSpacing
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        roundRectPath.reset()
        // The corner radius is half the view's full height, and barBounds keeps left and top at 0,
        // so the path covers only the bar strip at the top.
        val rx = (bottom - top) / 2f
        val ry = rx
        barBounds.right = (right - left).toFloat()
        barBounds.bottom = barHeight
        roundRectPath.addRoundRect(barBounds, rx, ry, Path.Direction.CW)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The mode is read from the height spec. Unless it is EXACTLY, the height is replaced: at
        // density 2 in horizontal mode this is 32 + 32 + 24 + 8 = 96, and vertical mode adds
        // rowHeight for each labelled segment instead of textSize.
        val widthMode = MeasureSpec.getMode(heightMeasureSpec)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            if (labelsOrientation == LabelsOrientation.HORIZONTAL) {
                setMeasuredDimension(measuredWidth, barHeight.toInt() + gapSize + textSize + labelOffset)
            } else {
                val rowHeight = textSize + rowSpacing
                val totalTextHeight = rowHeight * segments.filter { it.label != null }.size
                setMeasuredDimension(measuredWidth, barHeight.toInt() + gapSize + totalTextHeight + labelOffset)
            }
        }
    }
}
