package com.galtetor.app.help.androidchanges

import android.os.Bundle
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.web.WebActivity
import kotlinx.android.synthetic.main.activity_legacy_android_changes.*
import unnamed.AnalyticsEvents
import unnamed.LegacyAndroidChangesPresenter
import unnamed.LegacyAndroidChangesView
import unnamed.PresenterActivity

/**
 * Single-screen form of the flow: checkbox, Continue and Learn more, with no pages or progress
 * bar.
 */
class LegacyAndroidChangesActivity : PresenterActivity<LegacyAndroidChangesView, LegacyAndroidChangesPresenter>(), LegacyAndroidChangesView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legacy_android_changes)

        // Tracked only on first creation, not after recreation.
        if (savedInstanceState == null) {
            App.analytics().track(AnalyticsEvents.LEGACY_ANDROID_CHANGES_VIEWED)
        }

        android_changes_checkbox.setOnCheckedChangeListener { _, checked -> presenter.onCheckboxChanged(checked) }
        android_changes_continue.setOnClickListener { presenter.onContinueClicked() }
        android_changes_learn_more.setOnClickListener { presenter.onLearnMoreClicked() }
    }

    override fun openUrl(url: String) {
        launchActivity { WebActivity.createIntent(this, url) }
    }

    override fun setContinueEnabled(enabled: Boolean) {
        android_changes_continue.isEnabled = enabled
    }

    override fun close() {
        finish()
    }

    /**
     * Back only warns. Leaving happens through close().
     */
    override fun onBackPressed() {
        Toast.makeText(this, R.string.android_changes_leave_warning, Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): LegacyAndroidChangesPresenter {
        // Unlike the paged screen, this presenter also takes the media manager.
        return LegacyAndroidChangesPresenter(App.core().accountManager(), App.storage().mediaManager(), App.core().backupManager(), App.analytics())
    }
}
