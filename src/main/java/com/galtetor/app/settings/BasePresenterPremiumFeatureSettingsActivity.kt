/*
 * Gives a premium feature a settings screen built around an on/off switch, a status label and a
 * description. During onCreate it may first inflate a subclass-chosen layout into a stub, then
 * finds the shared views. Subclasses supply the layout through getSettingsLayout and push state
 * through setStatus and setDescription. All view fields stay null until onCreate has run, so
 * earlier calls change nothing.
 */
package com.galtetor.app.settings

import android.os.Bundle
import android.view.ViewStub
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat

import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity

import unnamed.BasePresenter
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.SettingsView
import unnamed.ViewIds

abstract class BasePresenterPremiumFeatureSettingsActivity<V : SettingsView, P : BasePresenter<V>> : BasePresenterSlidingPrivateActivity<V, P>(), SettingsView {
    var settingsStub: ViewStub? = null
    var toggleSwitch: SwitchCompat? = null
    var statusText: TextView? = null
    var descriptionText: TextView? = null

    override fun getLayoutId() = LayoutIds.activity_premium_feature_settings

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        val settingsLayout = getSettingsLayout()
        // -1 means there is no feature-specific layout to inflate into the stub
        if (settingsLayout != -1) {
            // The shared views are looked up only after this inflation, so any of them placed
            // inside the feature layout are found as well.
            settingsStub = findViewById(ViewIds.feature_settings_stub)
            settingsStub?.setLayoutResource(settingsLayout)
            settingsStub?.inflate()
        }
        toggleSwitch = findViewById(ViewIds.feature_switch)
        statusText = findViewById(ViewIds.feature_status)
        descriptionText = findViewById(ViewIds.feature_description)
    }

    @LayoutRes
    abstract fun getSettingsLayout(): Int

    /**
     * Does nothing if the description view was not found.
     */
    open fun setDescription(@StringRes stringRes: Int) {
        descriptionText?.setText(stringRes)
    }

    /**
     * For example, true checks the switch and shows status_on, while false unchecks it and shows
     * status_off, keeping both views in step.
     */
    override fun setStatus(status: Boolean) {
        toggleSwitch?.isChecked = status
        statusText?.setText(if (status) ResourceIds.status_on else ResourceIds.status_off)
    }
}
