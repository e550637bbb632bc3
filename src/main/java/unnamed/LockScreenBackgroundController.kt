/*
 * Applies a lock style to the lock screen binding. It first hides all three background layers,
 * then shows either an image background, with an optional scrim and parallax, or a plain
 * background view bound to the theme. Finally it tints the toolbar overflow icon and the bottom
 * icon from the INPUT_BOTTOM element's text color. The GravityTracker is created lazily, and
 * cancel releases it.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.graphics.drawable.DrawableCompat
import com.galtetor.app.rewrite.redesign.util.PvBitmapFactory

class PvLockScreenBackgroundController(val viewBinding: PvViewLockScreenBinding) {
    private val context: Context by lazy { viewBinding.root.context }
    private val helper by lazy {
        GravityTracker(context)
    }

    fun applyLockStyle(appTheme: AppTheme?, lockStyle: LockStyle) {
        val background = lockStyle.background
        // Resetting every layer first stops a previous style's image or scrim from staying visible
        // when the style changes.
        viewBinding.background.hide()
        viewBinding.backgroundImage.hide()
        viewBinding.backgroundImageScrim.hide()

        if (background != null) {
            viewBinding.divider.show()
            viewBinding.backgroundInput.show()
            viewBinding.toolbar.setBackgroundColor(0)

            if (background is PvLockStyleImageBackground) {
                PvBitmapFactory.loadInto(background.fileName, viewBinding.backgroundImage)
                viewBinding.backgroundImage.show()

                // A scrim opacity of zero or less leaves the scrim hidden by the reset above.
                if (background.scrimOpacity > 0) {
                    viewBinding.backgroundImageScrim.run {
                        alpha = background.scrimOpacity
                        setBackgroundColor(background.scrimColor)
                        show()
                    }
                }
                viewBinding.backgroundImage.viewport = background.viewport

                if (background.isParallaxEnabled) {
                    helper.start {
                        ParallaxBinder.bind(viewBinding.backgroundImage, helper)
                    }
                }
            } else {
                viewBinding.background.show()
                viewBinding.background.background = background
                viewBinding.background.appTheme = appTheme
            }
        } else {
            viewBinding.divider.gone()
            viewBinding.backgroundInput.gone()
            viewBinding.toolbar.setBackgroundColor(0)
        }

        val bottomColor = lockStyle.elements[OverlayElement.INPUT_BOTTOM]?.textColor
        // The tint is applied only when the bottom element defines a text color; otherwise the
        // icons keep their current tint.
        bottomColor?.toInt()?.let { color ->
            viewBinding.toolbar.overflowIcon?.apply {
                // Wrapping through DrawableCompat lets the tint take effect on older platform
                // versions, and the wrapped drawable is then set back on the toolbar.
                val wrap = DrawableCompat.wrap(this).apply {
                    setTint(color)
                }
                viewBinding.toolbar.overflowIcon = wrap
            }
            viewBinding.bottomIcon.imageTintList = ColorStateList.valueOf(color)
        }
    }

    fun cancel() {
        helper.release()
    }
}
