/*
 * Raises or lowers text by shift times the font ascent, adding the same offset both when measuring
 * and when drawing.
 */
package unnamed

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class BaselineShiftSpan(val shift: Float) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.baselineShift += (shift * paint.ascent()).toInt()

    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.baselineShift += (shift * paint.ascent()).toInt()
    }

}
