package unnamed

import android.content.Context
import android.util.TypedValue
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.roundToInt

/** Conversions from dp and sp to pixels, and colors read from a theme attribute or a resource. */
object DensityUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun toPx(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun spToPx(context: Context, sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).roundToInt()

    /** How many columns of [columnWidthDp] fit across the screen; at least one. */
    @JvmStatic
    fun calculateColumns(context: Context, columnWidthDp: Int): Int {
        val metrics = context.resources.displayMetrics
        return max(1, (metrics.widthPixels / metrics.density / columnWidthDp).toInt())
    }

    /** The color of a theme attribute (resolved in [context]'s theme) or of a color resource. */
    @JvmStatic
    fun getColor(context: Context, id: Int): Int {
        if (context.resources.getResourceTypeName(id) == "attr") {
            val value = TypedValue()
            context.theme.resolveAttribute(id, value, true)
            return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        }
        return ContextCompat.getColor(context, id)
    }

    @JvmStatic
    fun resolveColor(context: Context, id: Int): Int = getColor(context, id)

    @JvmStatic
    fun resolveColorAttr(context: Context, id: Int): Int = getColor(context, id)

    @JvmStatic
    fun color(context: Context, id: Int): Int = getColor(context, id)

    @JvmStatic
    fun formatPlural(context: Context, @PluralsRes id: Int, count: Int, vararg formatArgs: Any): String =
        context.resources.getQuantityString(id, count, *formatArgs)
}
