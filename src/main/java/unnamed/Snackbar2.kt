/*
 * The companion chooses a container, and the constructor inflates the bar, wraps it in a sliding
 * layout and sets the default action to open this app's system settings page. show() slides the
 * bar up from below, and the action slides it back down. The bar leaves the container once that
 * slide-out ends. The slide-in needs the bar's measured height, so it may wait for the first
 * layout.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.galtetor.app.App

/**
 * A snackbar-like bar that slides in at the bottom of a container and offers an action
 * opening the app's system settings page.
 */
internal class Snackbar2 private constructor(parent: ViewGroup) {
	private val container = parent
	private val snackbarLayout: SlidingLayout
	private val messageView: TextView
	private val actionButton: Button
	/**
	 * Starts the slide-in on the first layout after show(). animateIn removes this listener, so
	 * later layout changes do not restart the animation.
	 */
	private val layoutListener = View.OnLayoutChangeListener {
		_, _, _, _, _, _, _, _, _ -> this.animateIn()
	}

	init {
		val layout = parent.context.inflateLayout(LayoutIds.snackbar, parent)
		layout.id = ViewIds.snackbar_content
		this.snackbarLayout = SlidingLayout(parent.context, layout, showSeparator = true)
		// The wrapper takes the inflated content's layout params, so the container sizes and
		// places it as it would the content.
		snackbarLayout.layoutParams = layout.layoutParams
		snackbarLayout.addView(layout)
		this.messageView = snackbarLayout.snackbarText
		this.actionButton = snackbarLayout.snackbarAction
		setActionText(StringRes2.open_settings)
		setActionListener {
			// The bar slides out before settings open, and the package URI points at this app's
			// own details page.
			animateOut()

			val uri = Uri.parse("package:${App.instance.packageName}")
			val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
			container.context.startActivity(i)
		}
	}

	fun setActionText(@StringRes toastTextRes : Int) = this.apply {
		actionButton.visibility = View.VISIBLE
		actionButton.setText(toastTextRes)
	}

	fun setActionListener(clickListener: View.OnClickListener?) = this.apply {
		actionButton.setOnClickListener(clickListener)
	}

	fun setMessage(characterSequence: CharSequence) = this.apply {
		messageView.text = characterSequence
	}

	fun show() {
		// Adding only when the bar has no parent lets show() run again without adding the same
		// view twice, which would throw.
		if (snackbarLayout.parent == null) {
			container.addView(snackbarLayout)
		}
		// Before the first layout the height is 0, so the start offset would be 0 and nothing
		// would visibly slide. In that case the listener waits for a real height.
		if (ViewCompat.isLaidOut(snackbarLayout)) {
			animateIn()
		} else {
			snackbarLayout.addOnLayoutChangeListener(layoutListener)
		}
		snackbarLayout.bringToFront()
	}

	fun animateIn() {
		snackbarLayout.removeOnLayoutChangeListener(layoutListener)
		snackbarLayout.translationY = snackbarLayout.height.toFloat()
		ViewCompat.animate(snackbarLayout)
			.translationY(0f)
			.setInterpolator(FastOutSlowInInterpolator())
			.setDuration(250L)
			.setListener(null)
			.start()
	}

	fun animateOut() {
		ViewCompat.animate(snackbarLayout)
			.translationY(snackbarLayout.height.toFloat())
			.setInterpolator(FastOutSlowInInterpolator())
			.setDuration(250L)
			.setListener(object : ViewPropertyAnimatorListener {
				override fun onAnimationStart(view: View) {

				}

				override fun onAnimationEnd(view: View) {
					// Removing the bar at the end rather than the start keeps it visible for the
					// whole slide.
					container.removeView(snackbarLayout)
				}

				override fun onAnimationCancel(view: View) {

				}
			})
			.start()
	}

	internal companion object {
		fun makeForView(view: View, text: CharSequence) =
				findSuitableContainer(view)!!.let {
					Snackbar2(it).setMessage(text)
				}
		fun makeForActivity(activity: Activity, text: CharSequence) =
				makeForView((activity.findViewById<View>(android.R.id.content)), text)

		/**
		 * Finds a container for the given view: for the decor content view, a `CoordinatorLayout`
		 * reached through its first children if there is one, else the content view itself;
		 * otherwise the nearest `FrameLayout` among the view and its ancestors.
		 */
		fun findSuitableContainer(view: View?): ViewGroup? {
			var ancestor : View? = view
			if (ancestor is ViewGroup && ancestor.id == android.R.id.content) {
				// Follow the chain of first children looking for a CoordinatorLayout
				var candidate: ViewGroup? = ancestor
				while (candidate != null && candidate !is CoordinatorLayout && candidate.childCount > 0) {
					candidate = candidate.getChildAt(0) as? ViewGroup
				}
				return if (candidate is CoordinatorLayout) candidate else ancestor
			}

			while (ancestor != null) {
				if (ancestor is FrameLayout) {
					return ancestor
				}
				ancestor = ancestor.parent as? View
			}
			return null
		}
	}
}
