/*
 * Shows one vector path, read from a vector XML resource named in the view's attributes, through
 * an EffectPath renderer in a chosen color. At construction it parses the resource's viewport size
 * and path data, scales both by screen density times an optional multiplier, and hands the path
 * and bounds to EffectPath. onLayout passes the view size to the renderer, onDraw draws with the
 * current color, and setEffects swaps the renderer's effects. With no resource or no path data
 * there is no renderer and nothing is drawn.
 */
package com.galtetor.app.rewrite.redesign.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.PathParser

import org.xmlpull.v1.XmlPullParser

import unnamed.EffectPath
import unnamed.PathRenderer
import unnamed.StyleableAttrs

@SuppressLint("ResourceType")
class PvPinImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val viewBounds = RectF()
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private var path: Path? = null
    private var effectRenderer: EffectPath? = null
    /**
     * Copied into the paint on every draw; setting it requests a redraw.
     */
    var color: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Raw values read from the vector XML; viewport sizes stay 0 when the attributes are absent.
     */
    data class VectorData(
        val pathData: String?,
        val viewportWidth: Float,
        val viewportHeight: Float,
    )

    init {
        // Parse the vector drawable
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.PvPinImageView, defStyleAttr, 0)

        val vectorRes = ta.getResourceId(StyleableAttrs.PvPinImageView_pathData, 0)

        /**
         * A resource id of 0 means the attribute is absent, so path and bounds stay empty.
         */
        if (vectorRes != 0) {
            val (pathData, viewportWidth, viewportHeight) = loadVectorData(vectorRes)

            path = pathData?.let {
                PathParser.createPathFromPathData(it)
            }

            // Example: density 2 and multiplier 1.5 give a scale of 3, so a 24x24 viewport becomes
            // 72x72 px.
            val scale = ta.resources.displayMetrics.density * ta.getFloat(StyleableAttrs.PvPinImageView_pathMultiplier, 1f)
            viewBounds.set(0f, 0f, viewportWidth * scale, viewportHeight * scale)

            // The path gets the same scale as the bounds so the two stay in step.
            path?.transform(Matrix().apply { setScale(scale, scale) })
        }
        ta.recycle()

        path?.let { p ->
            effectRenderer = EffectPath(p, viewBounds)
        }
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = color
        effectRenderer?.draw(canvas, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        effectRenderer?.layout((right - left).toFloat(), (bottom - top).toFloat())
    }

    /**
     * Walks every tag: viewport sizes come from vector tags and pathData from path tags, and a
     * later path tag overwrites an earlier one, so the last pathData wins. A non-numeric viewport
     * value throws from toFloat; the parser is closed either way.
     */
    fun loadVectorData(resId: Int): VectorData {
        val parser = resources.getXml(resId)
        try {
        var eventType = parser.eventType
        var pathData: String? = null
        var viewportWidth = 0f
        var viewportHeight = 0f

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.name == "vector") {
                    for (i in 0 until parser.attributeCount) {
                        val attrName = parser.getAttributeName(i)
                        if (attrName == "viewportWidth") {
                            viewportWidth = parser.getAttributeValue(i).toFloat()
                        } else if (attrName == "viewportHeight") {
                            viewportHeight = parser.getAttributeValue(i).toFloat()
                        }
                    }
                } else if (parser.name == "path") {
                    for (i in 0 until parser.attributeCount) {
                        if (parser.getAttributeName(i) == "pathData") {
                            pathData = parser.getAttributeValue(i)
                            // Ends only the attribute scan of this tag, not the document walk.
                            break // Found the path data
                        }
                    }
                }
            }
            eventType = parser.next()
        }

        return VectorData(pathData, viewportWidth, viewportHeight)
        } finally {
            parser.close()
        }
    }

    /**
     * Replaces the effect set rather than adding to it; with no renderer it only invalidates.
     */
    fun setEffects(effects: List<PathRenderer>) {
        effectRenderer?.clearEffects()
        effects.forEach { effectRenderer?.addEffect(it) }
        invalidate()
    }
}
