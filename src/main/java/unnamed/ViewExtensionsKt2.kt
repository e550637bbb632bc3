/*
 * Standalone extension helpers for views, canvases, colors and themes. They convert dp and sp to
 * pixels, flip signs for right-to-left layouts, draw a drawable at an offset, list a group's
 * children, and wait for a toolbar child to appear in layout. They also blend colors, set margins
 * and set app bar elevation. The functions share no state.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.AppBarLayout

/**
 * Negates the value in right-to-left layouts, so 12f becomes -12f.
 */
fun Context.adjustForLayoutDirection(value: Float) =
    if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f * value else value

fun View.dpToPx(dp: Float): Float = dp * context.resources.displayMetrics.density

@JvmName("dpToPxOf")
fun dpToPx(view: View, dp: Float): Float = view.dpToPx(dp)

fun Canvas.drawDrawableAt(drawable: Drawable, x: Float, y: Float, width: Float, height: Float) {
    // save and restore bracket the translate so the canvas origin is unchanged for later drawing.
    save()
    translate(x, y)
    drawable.setBounds(0, 0, width.toInt(), height.toInt())
    drawable.draw(this)
    restore()
}

fun Context.getThemeAttributeValue(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // Passing true follows references to the final value. Only data is returned, so the result
    // suits color or integer attributes.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/** The child views, as the custom layouts read them. */
@get:JvmName("childViewsOf")
val ViewGroup.childViews: List<View> get() = getChildViews()

fun ViewGroup.getChildViews(): List<View> {
    return buildList {
        for (i in 0 until childCount) add(getChildAt(i))
    }
}

fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
    ContextCompat.getDrawable(this, drawableRes)
    return ResourcesCompat.getDrawable(resources, drawableRes, null)
}

fun Toolbar.whenChildLaidOut(
    id: Int,
    callback: (View) -> Unit
) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself only once a layout pass finds the child, so it runs on
            // every layout until that view exists.
            findViewById<View>(id)?.let { view ->
                callback(view)
                this@whenChildLaidOut.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    })
}

fun AppBarLayout.setElevationEnabled(isEnabled: Boolean) {
    targetElevation = if (isEnabled) resources.getDimensionPixelSize(DimenResources.appBarElevation).toFloat() else 0f
}

fun View.hideAndReset() {
    ViewUtils.resetState(this)
    alpha = 0f
}

fun View.spToPx(sp: Float) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp,
    context.resources.displayMetrics
)

/**
 * Interpolates each ARGB channel linearly. For example, progress 0.5 from 0xFF000000 to 0xFFFFFFFF
 * gives 0xFF7F7F7F, because 127.5 truncates to 127.
 */
fun @receiver:ColorInt Int.blendColors(@ColorInt to: Int, @androidx.annotation.FloatRange(from = 0.0, to = 1.0) progress: Float): Int {
    return Color.argb(
        (Color.alpha(this) + (Color.alpha(to) - Color.alpha(this)) * progress).toInt(),
        (Color.red(this) + (Color.red(to) - Color.red(this)) * progress).toInt(),
        (Color.green(this) + (Color.green(to) - Color.green(this)) * progress).toInt(),
        (Color.blue(this) + (Color.blue(to) - Color.blue(this)) * progress).toInt()
    )
}

/**
 * Each omitted side keeps its current margin. The body casts without a check, so it throws if the
 * params are not MarginLayoutParams.
 */
fun View.setMargins(
    @Px left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    @Px top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    @Px right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    @Px bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        leftMargin = left
        topMargin = top
        rightMargin = right
        bottomMargin = bottom
    }
    // Reassigning layoutParams makes the view request a layout, so the new margins take effect.
    layoutParams = layoutParams
}
