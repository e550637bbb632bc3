package unnamed

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import kotlin.math.max

/** Maps an animation's time (0..1) to its progress (0..1). */
fun interface Easing {
    fun ease(t: Float): Float
}

object Easings {
    @JvmField val LINEAR = Easing { it }

    /** Ease-in-out (smoothstep). */
    @JvmField val DEFAULT = Easing { t -> t * t * (3 - 2 * t) }
}

/**
 * Builds the success check mark of SuccessCircleProgressBar, drawn up to a given fraction. The
 * mark fills a square of the given side; the path is the outline of the thick, round-capped
 * stroke, so it can be filled or used as a clip.
 */
class ArcPathFactory {
    var easing: Easing = Easings.LINEAR

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    fun createPath(fraction: Float, size: Float): Path {
        val progress = easing.ease(fraction.coerceIn(0f, 1f))
        val mark = Path().apply {
            moveTo(size * 0.30f, size * 0.52f)
            lineTo(size * 0.44f, size * 0.66f)
            lineTo(size * 0.72f, size * 0.38f)
        }
        val partial = Path()
        val measure = PathMeasure(mark, false)
        measure.getSegment(0f, measure.length * progress, partial, true)

        val outline = Path()
        if (progress > 0f) {
            strokePaint.strokeWidth = max(1f, size * 0.07f)
            strokePaint.getFillPath(partial, outline)
        }
        return outline
    }
}
