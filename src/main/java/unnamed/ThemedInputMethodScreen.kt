/*
 * Shows lock screen content for one input method, with a PinEntryPresenter built from that lock
 * type and app-wide settings, and lets callers recolor the screen's images and gradients with one
 * color.
 */
package unnamed

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class ThemedInputMethodScreen(
        activity: AppCompatActivity,
        private val inputMethod: LockType,
        private val config: LockscreenActions,
        navigator: ScreenNavigator
) : BaseLockScreenContentView<ThemedInputMethodView, LockscreenActions, PinEntryPresenter>(null, activity, navigator),
        ThemedInputMethodView {
    override fun createPresenter(): PinEntryPresenter =
            PinEntryPresenter(inputMethod, App.settings.lockPreferences, config, App.appConfig)

    /**
     * Sets both image tints and both ends of each gradient to the same color, so for 0xFF3366CC
     * each gradient renders as one flat fill.
     */
    fun setTintColor(@ColorInt color: Int) {
        viewBinding.backgroundImage.setImageTintList(ColorStateList.valueOf(color))
        viewBinding.bottomIcon.setImageTintList(ColorStateList.valueOf(color))
        viewBinding.primaryGradient.topColor = color
        viewBinding.primaryGradient.bottomColor = color
        viewBinding.secondaryGradient.topColor = color
        viewBinding.secondaryGradient.bottomColor = color
    }
}

/** The view this screen is to its presenter (PinEntryPresenter), under the name the screen uses. */
typealias ThemedInputMethodView = RenderableState
