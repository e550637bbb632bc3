/*
 * Shows an About screen whose rows are legal links chosen by the presenter. onCreate sets up
 * edge-to-edge display and the toolbar. The presenter then passes an array to applySettings, which
 * rebuilds one row per entry in the cached container. Tapping a row hands its entry back to the
 * presenter's openLegalLink. newIntent builds the launch intent with CLEAR_TOP.
 */
package com.galtetor.app.settings.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.enableEdgeToEdge

import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity

import unnamed.LayoutIds
import unnamed.LegalLinkType
import unnamed.PrivacySettingsPresenter
import unnamed.ResourceIds
import unnamed.SettingsConsumer
import unnamed.ViewIds
import unnamed.cachedContainer
import unnamed.toolbar

class AboutSettingsActivity :
    BasePresenterSlidingPrivateActivity<SettingsConsumer, PrivacySettingsPresenter>(),
    SettingsConsumer {
    override fun getLayoutId() = LayoutIds.activity_about_settings

    /**
     * Both ids must exist in the row layout, since the properties are non-null and a missing view
     * fails when the holder is built.
     */
    class SettingViewHolder(view: View) {
        val titleText: TextView = view.findViewById(ViewIds.setting_title)
        val subtitleText: TextView = view.findViewById(ViewIds.setting_subtitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        toolbar.setTitle(ResourceIds.about)
        setupToolbar(toolbar)
    }

    override fun createPresenter() = PrivacySettingsPresenter(this)

    override fun applySettings(settings: Array<LegalLinkType>) {
        populateSettings(cachedContainer, settings)
    }

    fun populateSettings(parent: ViewGroup, settings: Array<LegalLinkType>) {
        // Clearing first means a repeated applySettings replaces the rows instead of appending,
        // and an empty array leaves the container empty.
        parent.removeAllViews()
        val inflater = layoutInflater

        settings.forEach { setting ->
            val rootView = inflater.inflate(LayoutIds.item_about_setting, parent, false)
            val viewHolder = SettingViewHolder(rootView)

            viewHolder.titleText.setText(setting.title)
            // A null or empty subtitle hides the line with GONE, so it takes no space and only the
            // title shows.
            if (TextUtils.isEmpty(setting.subtitle)) {
                viewHolder.subtitleText.visibility = View.GONE
            } else {
                viewHolder.subtitleText.visibility = View.VISIBLE
                viewHolder.subtitleText.text = setting.subtitle
            }
            // Each listener captures its own row's entry, so a tap opens that row's link.
            rootView.setOnClickListener { onSettingClicked(setting) }
            parent.addView(rootView)
        }
    }

    private fun onSettingClicked(setting: LegalLinkType) {
        presenter.openLegalLink(setting)
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AboutSettingsActivity::class.java).apply {
                // If an instance already exists in the task, the activities above it are cleared
                // rather than stacking another copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
