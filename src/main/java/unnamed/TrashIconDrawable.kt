package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * The trash menu icon with the number of trashed files in a corner badge, red when a trashed file
 * has a problem. No badge while the trash is empty.
 */
class TrashIconDrawable(context: Context) : LayerDrawable(arrayOf(context.getDrawableCompat(R.drawable.ic_trash))) {
    private var count = 0
    private var error = false
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = context.dpToPx(9f)
    }

    fun itemCount(): Int = count

    fun updateCount(count: Int) {
        this.count = count
        invalidateSelf()
    }

    fun showError(hasError: Boolean) {
        error = hasError
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (count <= 0) return
        val radius = bounds.width() / 4f
        val cx = bounds.right - radius
        val cy = bounds.top + radius
        badgePaint.color = if (error) Color.RED else Color.DKGRAY
        canvas.drawCircle(cx, cy, radius, badgePaint)
        canvas.drawText(if (count > 99) "99+" else count.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}
