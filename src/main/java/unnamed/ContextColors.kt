package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import kotlin.math.max

/** Colour and size helpers for callers that pass the context as the first argument. */
object ContextColors {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun resolve(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** A theme attribute resolves through the theme; a colour resource is read directly. */
    @JvmStatic
    fun resolveColor(context: Context, id: Int): Int =
        if (context.resources.getResourceTypeName(id) == "attr") ContextUtils.getThemeColor(context, id) ?: 0
        else ContextCompat.getColor(context, id)

    /** How many columns of at least [columnWidthDp] fit across the screen; one at least. */
    @JvmStatic
    fun columnCount(context: Context, columnWidthDp: Int): Int =
        max(1, context.resources.configuration.screenWidthDp / columnWidthDp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat()).toInt()
}

/** The rewrite screens name these helpers ColorDimenHelper (columnCount). */
typealias ColorDimenHelper = ContextColors
