/*
 * Inflates an overlay with a logo and a button, and in tutorial mode pins a non-cancelable
 * showcase tooltip to the logo, whose target tap dismisses the overlay. createView must run before
 * applyWindowInsets or getLogoView, which read the lateinit binding. dismiss removes the tooltip
 * before the base class's dismissal runs.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.core.graphics.Insets

class TutorialOverlay(
    val activity: Activity,
    val isTutorial: Boolean
) : CalculatorApi() {
    lateinit var viewBinding: LogoOverlayBinding
    var tooltip: Showcase? = null

    /**
     * Ignores the clicked view and runs whatever action buttonClickAction returns at click time.
     */
    private fun onButtonClick(view: View) {
        buttonClickAction().invoke()
    }

    /**
     * Only top and bottom take the insets; left and right padding stay as inflated.
     */
    override fun applyWindowInsets(insets: Insets) {
        val view = viewBinding.root
        val left = view.paddingLeft
        val right = view.paddingRight
        view.setPadding(left, insets.top, right, insets.bottom)
    }

    override fun createView(inflater: LayoutInflater): View {
        viewBinding = LogoOverlayBinding.inflate(inflater)
        viewBinding.button.setOnClickListener { view ->
            onButtonClick(view)
        }
        if (isTutorial) {
            val title = activity.getString(R.string.tutorial_shred_files_title)
            val message = activity.getString(R.string.tutorial_shred_files_message)
            val accentColor = activity.getThemeAttributeValue(R.attr.primaryDarkColor)
            val builder = ShowcaseBuilder.forView(viewBinding.logo, title, message)
                .cancelable(false)
                .backgroundColor(accentColor)
                .transparentTarget(true)
            val callback = object : Showcase.Listener() {
                override fun onTargetClick(view: Showcase?) {
                    dismiss(completionCallback())
                }
            }
            tooltip = Showcase.showFor(activity, builder, callback)
        }
        return viewBinding.root
    }

    override fun getLogoView(): View {
        return viewBinding.logo
    }

    /**
     * Clearing the field makes a second dismiss skip the tooltip.
     */
    override fun dismiss(onComplete: (() -> Unit)?) {
        tooltip?.dismiss(true)
        tooltip = null
        super.dismiss(onComplete)
    }
}
