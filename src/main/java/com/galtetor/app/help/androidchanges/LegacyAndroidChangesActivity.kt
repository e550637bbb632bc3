/*
 * Shows one static page with an agreement checkbox, a continue button and a learn-more link, and
 * hands each of those actions to ScopedStoragePresenter. Through WebBrowserView the presenter can
 * open a URL, enable the continue button or close the screen.
 */
package com.galtetor.app.help.androidchanges

import android.os.Bundle
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.web.WebActivity
import android.view.View
import android.widget.CompoundButton
import unnamed.AnalyticsEvents
import unnamed.ScopedStoragePresenter
import unnamed.WebBrowserView
import unnamed.PresenterActivity

class LegacyAndroidChangesActivity : PresenterActivity<WebBrowserView, ScopedStoragePresenter>(), WebBrowserView {
    private val android_changes_checkbox: CompoundButton get() = requireViewById(R.id.android_changes_checkbox)
    private val android_changes_continue: View get() = requireViewById(R.id.android_changes_continue)
    private val android_changes_learn_more: View get() = requireViewById(R.id.android_changes_learn_more)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legacy_android_changes)

        // Tracked only on a fresh start, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            App.analytics().track(AnalyticsEvents.LEGACY_ANDROID_CHANGES_VIEWED)
        }

        android_changes_checkbox.setOnCheckedChangeListener { _, checked -> presenter.setChecked(checked) }
        android_changes_continue.setOnClickListener { presenter.onContinue() }
        android_changes_learn_more.setOnClickListener { presenter.openScopedStorageInfo() }
    }

    override fun openUrl(url: String) {
        startActivity(WebActivity.createIntent(this, url))
    }

    override fun setContinueEnabled(enabled: Boolean) {
        android_changes_continue.isEnabled = enabled
    }

    override fun close() {
        finish()
    }

    /**
     * super isn't called, so back only shows the warning and the screen leaves through close().
     */
    override fun onBackPressed() {
        Toast.makeText(this, R.string.android_changes_leave_warning, Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): ScopedStoragePresenter {
        return ScopedStoragePresenter(App.accountStore.manifestRepository(), App.session.scopedStorageMigrationManager,
            App.accountStore.identityStore, App.getAppConfig())
    }
}
