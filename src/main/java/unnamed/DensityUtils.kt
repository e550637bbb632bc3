package unnamed

import android.content.Context
import android.util.TypedValue
import androidx.annotation.PluralsRes

/**
 * Sizes in whole pixels and colours for views and screens that pass the context first. A colour
 * id may be a theme attribute or a colour resource (see ContextColors.resolveColor).
 */
object DensityUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = ContextColors.dpToPx(context, dp)

    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Int = ContextColors.dpToPx(context, dp)

    @JvmStatic
    fun toPx(context: Context, dp: Int): Int = ContextColors.dpToPx(context, dp)

    /** Follows the user's font scale, unlike dpToPx. */
    @JvmStatic
    fun spToPx(context: Context, sp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)

    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextColors.resolveColor(context, id)

    @JvmStatic
    fun color(context: Context, id: Int): Int = ContextColors.resolveColor(context, id)

    @JvmStatic
    fun resolveColor(context: Context, id: Int): Int = ContextColors.resolveColor(context, id)

    @JvmStatic
    fun resolveColorAttr(context: Context, id: Int): Int = ContextColors.resolveColor(context, id)

    @JvmStatic
    fun calculateColumns(context: Context, columnWidthDp: Int): Int = ContextColors.columnCount(context, columnWidthDp)

    @JvmStatic
    fun calculateSpanCount(context: Context, columnWidthDp: Int): Int = ContextColors.columnCount(context, columnWidthDp)

    @JvmStatic
    fun formatPlural(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String =
        ContextUtils.getQuantityStringRes(context, id, quantity, *formatArgs)
}
