package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.math.hypot
import kotlin.math.max

/**
 * A tap target overlay: dims the window, cuts a circle around the builder's target and shows its
 * title and description. Taps on the target, outside it, and the dismissal go to the listener.
 */
@SuppressLint("ViewConstructor")
class Showcase private constructor(
    private val activity: Activity,
    private val builder: ShowcaseBuilder,
    private val listener: Listener?
) : FrameLayout(activity) {

    private val targetBounds = Rect()
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius = 0f
    private var isDismissed = false

    open class Listener {
        /** The target was tapped; dismisses the showcase by default. */
        open fun onTargetClick(view: Showcase?) {
            view?.dismiss(true)
        }

        /** The showcase was cancelled by a tap outside the target. */
        open fun onTargetCancel(view: Showcase?) {
            view?.dismiss(false)
        }

        /** A tap outside the target; cancels only a cancelable showcase. */
        open fun onOutsideClick(view: Showcase?) {
            if (view?.builder?.isCancelable == true) onTargetCancel(view)
        }

        /** The showcase is on screen. */
        open fun onTargetShown(view: Showcase?) {}

        /** The showcase left the screen, by the user's tap or by the code. */
        open fun onTargetDismissed(view: Showcase?, userInitiated: Boolean) {}
    }

    init {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        overlayPaint.color = builder.backgroundColor ?: color(builder.outerColorRes.takeIf { it != 0 } ?: builder.dimColorRes, 0xCC000000.toInt())
        targetPaint.color = color(builder.targetColorRes, Color.WHITE)
        if (builder.isTransparentTarget) targetPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        val textColor = color(builder.textColorRes, Color.WHITE)
        val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        builder.title?.let { texts.addView(TextView(activity).apply { text = it; textSize = 20f; setTextColor(textColor) }) }
        builder.description?.let { texts.addView(TextView(activity).apply { text = it; textSize = 16f; setTextColor(textColor) }) }
        addView(texts, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
    }

    private fun color(res: Int, fallback: Int) = if (res != 0) ContextCompat.getColor(activity, res) else fallback

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val here = IntArray(2).also { getLocationOnScreen(it) }
        val there = IntArray(2).also { builder.target.getLocationOnScreen(it) }
        targetBounds.set(there[0] - here[0], there[1] - here[1],
            there[0] - here[0] + builder.target.width, there[1] - here[1] + builder.target.height)
        radius = max(builder.target.width, builder.target.height) / 2f + PADDING
        // The text sits below the target in the upper half of the screen, above it in the lower.
        val texts = getChildAt(0)
        val textTop = if (targetBounds.centerY() < height / 2) targetBounds.centerY() + radius + PADDING
        else targetBounds.centerY() - radius - PADDING - texts.height
        texts.layout(PADDING.toInt(), textTop.toInt(), PADDING.toInt() + texts.width, textTop.toInt() + texts.height)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
        canvas.drawCircle(targetBounds.exactCenterX(), targetBounds.exactCenterY(), radius, targetPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val inside = hypot(event.x - targetBounds.exactCenterX(), event.y - targetBounds.exactCenterY()) <= radius
            if (inside) listener?.onTargetClick(this) ?: dismiss(true) else listener?.onOutsideClick(this) ?: run { if (builder.isCancelable) dismiss(false) }
        }
        return true
    }

    /** Takes the showcase off the screen; the listener hears of it once. */
    fun dismiss(userInitiated: Boolean) {
        if (isDismissed) return
        isDismissed = true
        (parent as? ViewGroup)?.removeView(this)
        listener?.onTargetDismissed(this, userInitiated)
    }

    companion object {
        private const val PADDING = 24f

        /** Shows the showcase over the activity's window and returns it. */
        @JvmStatic
        fun showFor(activity: Activity, builder: ShowcaseBuilder, listener: Listener?): Showcase {
            val showcase = Showcase(activity, builder, listener)
            (activity.window.decorView as ViewGroup).addView(showcase,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener?.onTargetShown(showcase)
            return showcase
        }
    }
}
