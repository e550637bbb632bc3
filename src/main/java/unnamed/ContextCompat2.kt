/*
 * Offers static string, colour, drawable and view helpers that take the context first, for Java
 * callers. Several methods are plain aliases of each other. getQuantityString calls
 * quantityString, getFormattedString calls formatString, and getColor and color both call
 * ContextCompat.getColor, so either name in a pair gives the same result. The other methods
 * forward to Context extension functions or to ContextUtils.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/** String, colour and view helpers for callers that pass the context as the first argument. */
object ContextCompat2 {
    /**
     * Android picks the plural form that matches quantity in the current locale and then formats
     * it with formatArgs. The number appears in the text only if it is also passed among
     * formatArgs, for example quantity 3 with formatArgs 3.
     */
    @JvmStatic
    fun quantityString(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String =
        context.resources.getQuantityString(id, quantity, *formatArgs)

    @JvmStatic
    fun getQuantityString(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String =
        quantityString(context, id, quantity, *formatArgs)

    @JvmStatic
    fun formatString(context: Context, @StringRes id: Int, vararg formatArgs: Any): String = context.getString(id, *formatArgs)

    @JvmStatic
    fun getFormattedString(context: Context, @StringRes id: Int, vararg formatArgs: Any): String = formatString(context, id, *formatArgs)

    /** The colour a theme attribute holds, or null without a theme. */
    @JvmStatic
    fun resolveColor(context: Context, @AttrRes attr: Int): Int? = ContextUtils.getThemeColor(context, attr)

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun color(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /**
     * Unlike getColor and color, this goes through the getColorCompat extension instead of calling
     * ContextCompat directly.
     */
    @JvmStatic
    fun getColorCompat(context: Context, colorRes: Int): Int = context.getColorCompat(colorRes)

    /** A drawable inflated with the context's theme, so theme attributes in it resolve. */
    @JvmStatic
    fun getThemedDrawable(context: Context, @DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(context, id)

    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean = context.hasPermissions(*permissions)

    @JvmStatic
    fun inflate(context: Context, @LayoutRes layout: Int, root: ViewGroup? = null, attachToRoot: Boolean = false): View =
        context.inflateLayout(layout, root, attachToRoot)
}
