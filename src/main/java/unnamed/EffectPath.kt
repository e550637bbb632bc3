/*
 * Holds one path plus a list of PathRenderer effects and draws them centered in a layout area.
 * layout works out a translation that moves the path's bounds to the origin and centers them, then
 * lets each effect transform the path for that size and offset. draw applies the same translation,
 * paints the path, then each effect in insertion order.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.core.graphics.withTranslation

internal class EffectPath(initialPath: Path? = null, bounds: RectF? = null) {
    private var path: Path? = initialPath
    private var bounds = bounds ?: RectF().also { initialPath?.computeBounds(it, true) }

    @Suppress("MemberVisibilityCanBePrivate")
    val effects = ArrayList<PathRenderer>()
    private var offsetX = 0f
    private var offsetY = 0f
    private var width = 0f
    private var height = 0f

    fun addEffect(effect: PathRenderer) {
        effects += effect
        // An effect added before layout gets zero size and offsets here; the next layout call
        // transforms it again with real values.
        path?.let { effect.transformPath(it, width, height, offsetX, offsetY) }
    }

    fun clearEffects() {
        effects.clear()
    }

    fun draw(canvas: Canvas, paint: Paint) {
        canvas.withTranslation(offsetX, offsetY) {
            path?.let { path ->
                canvas.drawPath(path, paint)
                effects.forEach { it.drawPath(path, canvas) }
            }
        }
    }

    fun layout(width: Float, height: Float) {
        this.width = width
        this.height = height
        offsetX = bounds.left * -1f
        offsetY = bounds.top * -1f
        // Example: bounds left 10 and width 20 in a view 100 wide give offsetX -10 + 40 = 30, so
        // the path spans 40 to 60.
        offsetX += (width - bounds.width()) / 2f
        offsetY += (height - bounds.height()) / 2f
        path?.let { path ->
            effects.forEach { it.transformPath(path, width, height, offsetX, offsetY) }
        }
    }

    fun setPath(newPath: Path) {
        path = newPath
        if (viewport == null) {
            bounds = RectF().also { newPath.computeBounds(it, true) }
        }
    }

    fun setBounds(bounds: RectF) {
        this.bounds = bounds
    }

    /**
     * Initialized from the constructor's bounds argument, so it is null when none was given, and
     * only then does setPath recompute bounds from each new path.
     */
    val viewport: RectF? = bounds
}
