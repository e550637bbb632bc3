/*
 * Shows one onboarding step as a full-screen dimmed layer on top of the activity's content view.
 * The layer is kept in overlay so that a later show or dismiss can remove it. The layer consumes
 * every touch. On finger-up it checks whether the touch lies inside the visible bounds of any
 * target view, removes itself, and then runs the step's action or dismiss callback.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Dims the screen over [activity]'s content and explains a step next to its target views (found
 * under [root]). Tapping a target acts, tapping elsewhere dismisses; either removes the overlay.
 */
class OnboardingOverlay(private val activity: Activity, private val root: View) {
    /**
     * This is non-null only while a layer is attached, and show and dismiss keep it in step with
     * the view tree.
     */
    private var overlay: View? = null

    fun show(step: Onboarding.Step) {
        // Any earlier layer is removed first, so at most one overlay is attached at a time.
        dismiss()
        // Without a content view nothing is shown, and overlay stays null.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val padding = activity.dpToPx(24f).toInt()
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(activity).apply {
                setText(step.text.title)
                setTextColor(Color.WHITE)
                textSize = 20f
            })
            addView(TextView(activity).apply {
                setText(step.text.description)
                setTextColor(Color.WHITE)
            })
        }
        val layer = object : FrameLayout(activity) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                // Down and move events are still consumed, so views beneath the dim layer never
                // get them. Only the finger-up event decides.
                if (event.action != MotionEvent.ACTION_UP) return true
                // Each target id is looked up under root first, then in the whole activity. Ids
                // found in neither place are dropped, so a step whose targets are all missing
                // always takes the dismiss path.
                val hit = step.targets.mapNotNull { root.findViewById<View>(it) ?: activity.findViewById(it) }.any { target ->
                    val rect = Rect()
                    target.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())
                }
                // The layer is removed before the callback runs, so a callback that calls show for
                // the next step does not have its new layer removed.
                dismiss()
                if (hit) step.onAction() else step.onDismiss()
                return true
            }
        }.apply {
            // An alpha of 200 out of 255 gives black at about 78% opacity.
            setBackgroundColor(Color.argb(200, 0, 0, 0))
            addView(texts, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        content.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay = layer
    }

    fun dismiss() {
        // The view is removed from whatever parent it has. With no overlay shown, this does
        // nothing.
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }
}
