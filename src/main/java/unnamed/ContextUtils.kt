/*
 * Exposes Context extension helpers as static methods for Java callers. Every method except
 * getThemeColor only forwards its arguments to the extension it names.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/** Resource and screen helpers for callers that pass the context as the first argument (see ContextUtilsKt). */
object ContextUtils {
    /**
     * The attribute is resolved through the context's theme with references followed (resolveRefs
     * true), and the raw data word is returned. null means the theme does not define attr. For a
     * colour attribute the data is the ARGB colour, so only colour attributes give a meaningful
     * result. ContextCompat2.resolveColor and ContextColors.resolveColor both build on this
     * method.
     */
    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else null
    }

    @JvmStatic
    fun getQuantityStringRes(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String =
        context.getPluralString(id, quantity, *formatArgs)

    @JvmStatic
    fun getStringRes(context: Context, @StringRes id: Int, vararg formatArgs: Any): String = context.getStringFormatted(id, *formatArgs)

    @JvmStatic
    fun getColorCompat(context: Context, @ColorRes id: Int): Int = context.getColorCompat(id)

    @JvmStatic
    fun screenWidth(context: Context): Int = context.getScreenWidthPx()

    @JvmStatic
    fun screenHeight(context: Context): Int = context.getScreenHeightPx()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = context.dpToPx(dp)

    @JvmStatic
    fun getClipboardManager(context: Context): ClipboardManager = context.getClipboardManager()

    @JvmStatic
    fun inflateLayout(context: Context, @LayoutRes layout: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        context.inflateLayout(layout, root, attachToRoot)
}
