/*
 * Builds a standalone lock screen preview for a given style and input type, inflated under the app
 * theme so an activity can show it. createView must run first, because it sets up the binding,
 * background controller and input view that applyTheme relies on; applyTheme can then restyle the
 * same preview. The background controller is cancelled when the activity is destroyed.
 */
package com.galtetor.app.rewrite.redesign.lockscreen.style

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.galtetor.app.App
import unnamed.AppTheme
import unnamed.BaseInputView
import unnamed.PvLockScreenBackgroundController
import unnamed.LockScreenBinding
import unnamed.LockStyle
import unnamed.LockStyleColorBackground
import unnamed.LockType
import unnamed.PinKeypadView
import unnamed.PinStyleView

class PvLockStylePreview(private val theme: LockStyle, private val inputMethod: LockType, private val activity: AppCompatActivity, appTheme: AppTheme?) {
    private lateinit var lockScreenInput: BaseInputView
    /**
     * A null theme falls back to the one currently selected in settings.
     */
    private val appTheme = appTheme ?: App.settings.themeSettings().currentTheme()

    private lateinit var viewBinding: LockScreenBinding
    private lateinit var lockStyleHelper: PvLockScreenBackgroundController

    fun applyTheme(theme: LockStyle) {
        lockStyleHelper.applyLockStyle(appTheme, theme)
        lockScreenInput.applyStyle(theme)
        // Only colour backgrounds set the root colour directly, and a null colour becomes 0.
        if (theme.background is LockStyleColorBackground) {
            viewBinding.getRoot().setBackgroundColor(theme.background.color ?: 0)
        }
    }

    fun createView(): View {
        // The style is applied to the activity's theme before the primary colour is read from it,
        // and the inflater uses a wrapper with the same style.
        activity.getTheme().applyStyle(appTheme.style, true)
        val primaryColor = appTheme.getPrimaryColor(activity)
        val themeWrapper = ContextThemeWrapper(activity, appTheme.style)
        val inflater = LayoutInflater.from(themeWrapper)

        viewBinding = LockScreenBinding.inflate(inflater)
        lockStyleHelper = PvLockScreenBackgroundController(viewBinding)
        // Each gradient gets the same top and bottom colour, so it renders as a flat primary
        // colour.
        viewBinding.primaryGradient.topColor = primaryColor
        viewBinding.primaryGradient.bottomColor = primaryColor
        viewBinding.secondaryGradient.topColor = primaryColor
        viewBinding.secondaryGradient.bottomColor = primaryColor
        // PATTERN selects PinStyleView; every other type gets PinKeypadView.
        lockScreenInput = if (inputMethod == LockType.PATTERN) PinStyleView() else PinKeypadView()
        val view = lockScreenInput.createOverlayView(inflater, viewBinding.inputContainer)
        // The containers are cleared first, so each holds only the newly created input view.
        viewBinding.inputContainer.removeAllViews()
        viewBinding.inputContainer.addView(view)
        val inputView = lockScreenInput.createView(inflater, viewBinding.inputDisplayContainer)
        viewBinding.inputDisplayContainer.removeAllViews()
        viewBinding.inputDisplayContainer.addView(inputView)
        // Styling runs last, after the binding, the controller and the input view all exist.
        applyTheme(theme)
        lockScreenInput.setLogoVisible(true)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                lockStyleHelper.cancel()
            }
        })
        return viewBinding.getRoot()
    }
}
