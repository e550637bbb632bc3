/*
 * Adds `Context` and `Resources` extensions that read strings, plurals, colors, dimensions and
 * theme attributes, fetch system services by casting `getSystemService`, convert dp and sp to
 * pixels, and check permissions. The HTML helpers turn styled resource text into HTML, fill in
 * format arguments, then parse it back so bold and italic spans survive the substitution. The
 * screen size helpers prefer the configuration's dp size over display metrics. The short-named
 * functions near the end only forward to the longer ones.
 */
package unnamed

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import java.util.Locale

/**
 * SP units are scaled by the user's font size as well as density, e.g. 16sp at density 2 and font
 * scale 1.0 gives 32px.
 */
fun Context.spToPx(dim: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, dim,
    resources.displayMetrics
)

fun Context.getStringRes(@StringRes string: Int): String = resources.getString(string)
fun Context.getStringFormatted(@StringRes string: Int, vararg formatArgs: Any): String {
    return resources.getString(string, *formatArgs)
}

/**
 * Returns null only when there is no theme; an attribute the theme cannot resolve throws
 * `IllegalAccessException` instead. Passing true resolves references, so `data` holds the final
 * value.
 */
fun Context.getThemeAttributeValueOrNull(@AttrRes id: Int): Int? {
    if (theme == null) return null
    val value = TypedValue()
    if (!theme.resolveAttribute(id, value, true)) {
        throw IllegalAccessException("Missing requested attribute from theme $id")
    }
    return value.data
}

fun Context.getActivityManager(): ActivityManager {
    return getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
}

fun Context.getAudioManager(): AudioManager {
    return getSystemService(Context.AUDIO_SERVICE) as AudioManager
}

fun Context.getClipboardManager(): ClipboardManager {
    return getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}

fun Context.getColor(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun Context.getConnectivityManager(): ConnectivityManager {
    return getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

fun Context.getDimension2(@DimenRes res: Int) = resources.getDimension(res)

fun Context.dpToPx(dim: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dim, resources.displayMetrics
)

/**
 * Wraps the drawable for tinting; optionally sets its bounds to its intrinsic size.
 */
fun Context.getTintedDrawable(@DrawableRes drawable: Int, setBounds: Boolean = false): Drawable {
    // `!!` throws if the drawable resource cannot be loaded; wrapping lets `DrawableCompat` tint
    // it on every API level.
    val icon = DrawableCompat.wrap(ContextCompat.getDrawable(this, drawable)!!)
    if (setBounds) {
        // A drawable's bounds start empty, so without this it draws nothing unless something else
        // sizes it.
        icon.bounds = Rect(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    }
    return icon
}

/**
 * The null theme means theme attributes inside color state lists are not resolved.
 */
fun Context.getColorCompat(@ColorRes colorRes: Int) = ResourcesCompat.getColor(resources, colorRes, null)

/**
 * Styled text goes to HTML first so `format` can fill `%` placeholders without losing spans; e.g.
 * a bold `%d` with 3 comes back as a bold "3". `trim` strips the trailing newlines `Html.fromHtml`
 * adds after the paragraph.
 */
fun Resources.getQuantityHtml(@PluralsRes resid: Int, quantity: Int, vararg formatArgs: Any)
        = Html.toHtml(SpannedString(getQuantityText(resid, quantity)))
    .format(*formatArgs)
    .let { Html.fromHtml(it) }
    .trim()

fun Context.getHtmlString(@StringRes resid: Int, vararg formatArgs: Any)
        = Html.toHtml(SpannedString(getText(resid)))
    .format(*formatArgs)
    .let { Html.fromHtml(it) }
    .trim()

/**
 * Every bold or italic span also gets a foreground color, which `Html.toHtml` writes as a font
 * color so it survives the same format round trip as `getHtmlString`.
 */
fun Context.getColoredHtmlString(color: Int, @StringRes resid: Int, vararg formatArgs: Any)
        = SpannableString(getText(resid)).apply {
            getSpans(0, length, StyleSpan::class.java).forEach {
        val start = getSpanStart(it)
        val end = getSpanEnd(it)
        setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}.let { Html.toHtml(it) }.format(*formatArgs).let { Html.fromHtml(it) }.trim()


fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.hasPermissions(vararg permissions: String): Boolean {
    // With no permissions, or when `isMarshmallow()` is false, this returns true without checking
    // anything.
    if (isMarshmallow() && permissions.isNotEmpty()) {
        return permissions.all { hasPermission(it) }
    }
    return true
}

fun Context.inflateLayout(@LayoutRes resource: Int,
                          root: ViewGroup? = null,
                          attachToRoot: Boolean = false): View = LayoutInflater.from(this)
    .inflate(resource, root, attachToRoot)

fun Context.getInputMethodManager(): InputMethodManager {
    return getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

fun Context.isLowMemory(): Boolean {
    // Memory state is read through the application context's `ActivityManager`; `getMemoryInfo`
    // fills `mi` in place.
    val am = applicationContext.getActivityManager()
    val mi = ActivityManager.MemoryInfo()
    am.getMemoryInfo(mi)
    return mi.lowMemory
}

fun Context.getKeyguardManager(): KeyguardManager {
    return getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
}

fun Context.getNotificationManager(): NotificationManager {
    return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

@Suppress("deprecation")
fun Context.getLocale(): Locale {
    // From API 24 the first entry of the locale list is used; `!!` throws if there is none.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]!!
    } else {
        resources.configuration.locale!!
    }
}

fun Context.getPluralString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String {
    return resources.getQuantityString(id, quantity, *formatArgs)
}


fun Context.getScreenHeightPx(): Int {
    val screenHeightDp = resources.configuration.screenHeightDp
    // A dp size of 0 means the configuration does not define it, so the raw display pixels are
    // used. Otherwise, e.g. 640dp at density 2.625 gives 1680px, truncated by `toInt`.
    return if (screenHeightDp > 0) {
        dpToPx(screenHeightDp.toFloat()).toInt()
    } else {
        resources.displayMetrics.heightPixels
    }
}

fun Context.getScreenWidthPx(): Int {
    val screenWidthDp = resources.configuration.screenWidthDp
    // Same rule as the height: 0 falls back to `displayMetrics.widthPixels`.
    return if (screenWidthDp > 0) {
        dpToPx(screenWidthDp.toFloat()).toInt()
    } else {
        resources.displayMetrics.widthPixels
    }
}

fun Context.getSensorManager(): SensorManager {
    return getSystemService(Context.SENSOR_SERVICE) as SensorManager
}

/** The short names the rewrite screens read their theme and resources by. */
fun Context.attrValue(@AttrRes id: Int): Int? = getThemeAttributeValueOrNull(id)

fun Context.colorCompat(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

fun Context.format(@StringRes string: Int, vararg formatArgs: Any): String = getStringFormatted(string, *formatArgs)

fun Context.quantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String =
    getPluralString(id, quantity, *formatArgs)

/** How many columns of [columnWidthDp] fit across the screen. */
fun Context.gridColumnCount(columnWidthDp: Int): Int = ContextColors.columnCount(this, columnWidthDp)
