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
    /**
     * Built from the lock type and actions passed at construction, plus the app-wide analytics and
     * config.
     */
    override fun createViewState(): PinEntryPresenter =
            PinEntryPresenter(inputMethod, App.settings.createAnalytics(), config, App.appConfig)

    /**
     * Applies one colour to the background, the forgot-code icon and both halves of each pattern
     * line.
     */
    fun setTintColor(@ColorInt color: Int) {
        viewBinding.background.setImageTintList(ColorStateList.valueOf(color))
        viewBinding.forgotCode.setImageTintList(ColorStateList.valueOf(color))
        viewBinding.patternLineBottom.topColor = color
        viewBinding.patternLineBottom.bottomColor = color
        viewBinding.patternLineTop.topColor = color
        viewBinding.patternLineTop.bottomColor = color
    }
}
