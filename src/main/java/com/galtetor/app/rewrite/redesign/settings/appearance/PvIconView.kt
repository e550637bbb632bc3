package com.galtetor.app.rewrite.redesign.settings.appearance

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import unnamed.DimenResources2
import unnamed.DrawableIds

/**
 * Image view whose content is clipped to a rounded rectangle inset from its edges.
 */
class PvIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Rebuilt on every size change, so the clip always matches the current bounds.
     */
    private val path = Path()
    private val inset = resources.getDimensionPixelSize(DimenResources2.f)

    init {
        setBackgroundResource(DrawableIds.y1)
    }

    override fun onDraw(canvas: Canvas) {
        // Clip before super.onDraw so the image is drawn only inside the rounded rectangle. The
        // background is drawn before onDraw is called, so it stays unclipped.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()
        // width and height already equal w and h here. Example: a 100x100 view with an inset of 8
        // gives the rectangle (8, 8, 92, 92).
        val clipRect = RectF(
            inset.toFloat(),
            inset.toFloat(),
            width.toFloat() - inset,
            height.toFloat() - inset
        )
        val radius = resources.getDimensionPixelSize(DimenResources2.e).toFloat()
        path.addRoundRect(
            clipRect, radius, radius, Path.Direction.CW
        )
    }
}
