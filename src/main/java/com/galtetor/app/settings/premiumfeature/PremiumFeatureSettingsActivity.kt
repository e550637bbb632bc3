/*
 * Base screen for a single premium feature setting, with a switch, an on/off label and a
 * description. Each subclass names an extra content layout that is inflated into a stub, and the
 * PremiumFeatureView setters update the shared views.
 */
package com.galtetor.app.settings.premiumfeature

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.galtetor.app.base.view.SlidingPrivateActivity
import unnamed.LayoutIds
import unnamed.PremiumFeatureView
import unnamed.ResourceIds
import unnamed.featureDescription
import unnamed.featureEnabledText
import unnamed.featureSwitch
import unnamed.stub

abstract class PremiumFeatureSettingsActivity : SlidingPrivateActivity(), PremiumFeatureView {
    override fun getLayoutId(): Int = LayoutIds.premium_feature_settings_activity

    @get:LayoutRes
    abstract val contentLayoutRes: Int

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        val resId = contentLayoutRes
        // A value of -1 means the subclass has no extra content. Any other id is set on the stub
        // and inflated once here.
        if (resId != -1) {
            stub.layoutResource = resId
            stub.inflate()
        }
    }

    override fun setFeatureEnabled(status: Boolean) {
        // The switch and the label are set together so the on/off text matches the checked state.
        featureSwitch.isChecked = status
        featureEnabledText.setText(if (status) ResourceIds.status_on else ResourceIds.status_off)
    }

    open fun setTitleText(@StringRes stringResId: Int) {
        featureDescription.setText(stringResId)
    }
}
