/*
 * Provides Kotlin extensions on View and TextView for visibility, fade and scale animations,
 * backgrounds, text and keyboard hiding. Most visibility helpers funnel into setVisibleOrGone or
 * setInvisible, which write visibility only when it actually changes. Each animation runs on the
 * view's ViewPropertyAnimator, and completion listeners detach themselves after they fire. The
 * ViewUtils object exposes the same helpers as static-style calls.
 */
package unnamed

import android.animation.Animator
import android.app.Activity
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat

/**
 * With the default attachToRoot of true and a non-null root, LayoutInflater returns the root
 * rather than the inflated child.
 */
fun View.inflateChild(@LayoutRes layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean = true): View
        = LayoutInflater.from(context).inflate(layoutRes, root, attachToRoot)

/**
 * otherwise is applied for false, so setVisibleOr(false, View.INVISIBLE) keeps the layout space.
 */
fun View.setVisibleOr(visible: Boolean, otherwise: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else otherwise
}

/**
 * Hiding acts only on a VISIBLE view. An INVISIBLE view passed false therefore stays INVISIBLE
 * rather than becoming GONE.
 */
fun View.setVisibleOrGone(isVisible: Boolean) {
    if (isVisible && visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    } else if (!isVisible && visibility == View.VISIBLE) {
        visibility = View.GONE
    }
}

fun View.show() = setVisibleOrGone(true)

fun View.isShowing() = visibility == View.VISIBLE

/**
 * Returns early only when the view is both VISIBLE and fully opaque. A visible view at alpha 0.5
 * is reset to 0 and faded up again. setListener(null) drops any listener left behind by an earlier
 * *Then or fade-and-hide call.
 */
fun View.fadeIn(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) {
    if (visibility == View.VISIBLE && alpha == 1f) return

    show()
    alpha = 0f
    animate()
            .alpha(1f)
            .setDuration(duration)
            .setStartDelay(delay)
            .setInterpolator(interpolator)
            .setListener(null)
            .start()
}

/**
 * onEnd is never called when the early return fires. After it runs, the listener is cleared so
 * later animations on the same animator don't repeat it.
 */
fun View.fadeInThen(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null, onEnd: () -> Unit) {
    if (visibility == View.VISIBLE && alpha == 1f) return

    show()
    alpha = 0f
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setStartDelay(delay)
        .setInterpolator(interpolator)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
                animate().setListener(null)
            }
        })
        .start()
}

/**
 * Visibility is left untouched, so the view ends VISIBLE but transparent and still takes touches
 * and layout space.
 */
fun View.fadeOut(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) {
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(delay)
        .setInterpolator(interpolator)
        .start()
}

/**
 * Has no visibility guard, so it animates and calls onEnd even on a view that is already hidden.
 */
fun View.fadeOutThen(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null, onEnd: () -> Unit) {
    animate()
            .alpha(0f)
            .setDuration(duration)
            .setStartDelay(delay)
            .setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                    animate().setListener(null)
                }
            })
            .start()
}

/**
 * The view ends GONE at alpha 0. show alone would bring it back transparent, whereas fadeIn resets
 * alpha and animates to 1.
 */
fun View.fadeOutAndGone(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) {
    if (visibility != View.VISIBLE) return

    animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(delay)
        .setInterpolator(interpolator)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setGone()
                animate().setListener(null)
            }
        })
        .start()
}

/**
 * Like fadeOutAndGone, but the view ends INVISIBLE and keeps its layout space.
 */
fun View.fadeOutInvisible(duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) {
    if (visibility != View.VISIBLE) return

    animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(delay)
        .setInterpolator(interpolator)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setInvisible()
                animate().setListener(null)
            }
        })
        .start()
}

/**
 * scale is absolute, not relative: passing 1f restores normal size from any earlier scale.
 */
fun View.scaleView(scale: Float, duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) {
    animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(duration)
            .setStartDelay(delay)
            .setInterpolator(interpolator)
            .start()
}

fun View.setVisibleOrInvisible(isVisible: Boolean) {
    if (isVisible && visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    } else if (!isVisible && visibility == View.VISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun View.setGone() = setVisibleOrGone(false)

/**
 * Unlike setVisibleOrInvisible, this also turns a GONE view INVISIBLE.
 */
fun View.setInvisible() {
    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
}

val View.isVisibleNow: Boolean
    get() = visibility == View.VISIBLE

fun View.setBackgroundCompat(drawable: Drawable?) {
    ViewCompat.setBackground(this, drawable)
}

fun TextView.setTextStyle(@StyleRes id: Int) {
    TextViewCompat.setTextAppearance(this, id)
}

val TextView.trimmedText: String
    get() = text.trim().toString()

/**
 * Switching focusability off drops focus from this view, and switching it back on lets it be
 * focused again. The soft keyboard is then hidden using this view's window token.
 */
fun View.refocusAndHideKeyboard(context: Context) {
    isFocusableInTouchMode = false
    isFocusable = false
    isFocusableInTouchMode = true
    isFocusable = true
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setVisible(isVisible: Boolean) = setVisibleOrGone(isVisible)

fun View.visibleIf(condition: Boolean) = setVisibleOrGone(condition)

fun View.showIf(condition: Boolean) = setVisibleOrGone(condition)

fun View.setShown(shown: Boolean) = setVisibleOrGone(shown)

/**
 * hide and gone end in GONE, while invisible, makeInvisible and conceal end in INVISIBLE.
 */
fun View.hide() = setGone()

fun View.gone() = setGone()

fun View.visible() = show()

fun View.invisible() = setInvisible()

fun View.makeInvisible() = setInvisible()

fun View.conceal() = setInvisible()

/**
 * Without the JvmName, the setter would compile to setVisible(View, boolean), the same JVM
 * signature as the setVisible extension above.
 */
@set:JvmName("setIsVisible")
var View.isVisible: Boolean
    get() = isVisibleNow
    set(value) = setVisibleOrGone(value)

/** The view helpers above, for the screens that call them as ViewUtils.x(view, …). */
object ViewUtils {
    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    fun gone(view: View) = view.gone()

    // Resets to GONE, the same as hide.
    fun resetState(view: View) = view.hide()

    fun makeInvisible(view: View) = view.makeInvisible()

    fun conceal(view: View) = view.conceal()

    fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)

    fun showIf(view: View, condition: Boolean) = view.showIf(condition)

    fun setVisibleOrGone(view: View, isVisible: Boolean) = view.setVisibleOrGone(isVisible)

    fun setVisibleOrInvisible(view: View, isVisible: Boolean) = view.setVisibleOrInvisible(isVisible)

    fun isVisible(view: View) = view.isVisibleNow

    fun fadeIn(view: View, duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) =
        view.fadeIn(duration, delay, interpolator)

    // This overload always uses no delay and the default interpolator, and calls onEnd only if a
    // fade actually starts.
    fun fadeIn(view: View, duration: Long, onEnd: () -> Unit) = view.fadeInThen(duration, onEnd = onEnd)

    fun fadeOut(view: View, duration: Long = 300L, delay: Long = 0L, interpolator: TimeInterpolator? = null) =
        view.fadeOut(duration, delay, interpolator)

    fun setBackgroundDrawable(view: View, drawable: Drawable?) = view.setBackgroundCompat(drawable)

    fun text(view: TextView) = view.trimmedText

    fun hideKeyboard(view: View, context: Context) = view.refocusAndHideKeyboard(context)

    // Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window; the flag holds only while that
    // window is shown.
    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
        if (keepOn) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/** The rewrite gallery's names for showing and hiding its action bar with a fade. */
fun View.animateShow() = fadeIn()

/**
 * Built on fadeOut, so the view stays VISIBLE at alpha 0 instead of being removed from layout.
 */
fun View.animateHide() = fadeOut()

/** The rewrite main screen calls these helpers ViewExtensions. */
typealias ViewExtensions = ViewUtils
