/*
 * Shows a screen the user can leave only through the presenter: the back key is blocked, and the
 * accept switch, continue button and learn-more button each report to ScopedStoragePresenter. The
 * presenter answers through close, openUrl and setContinueEnabled. The view properties are
 * getters, so each access searches the layout again and must come after setContentView.
 */
package com.galtetor.app.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterThemedActivity
import com.galtetor.app.web.WebActivity
import unnamed.AnalyticsEvents
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.ScopedStoragePresenter
import unnamed.WebBrowserView
import com.getkeepsafe.morpheus.R
import unnamed.startActivity
import android.view.View
import android.widget.CompoundButton

class LegacyAndroidChangesActivity : BasePresenterThemedActivity<WebBrowserView, ScopedStoragePresenter>(), WebBrowserView {
  private val acceptSwitch: CompoundButton get() = requireViewById(R.id.acceptSwitch)
  private val continueButton: View get() = requireViewById(R.id.continueButton)
  private val learnMoreButton: View get() = requireViewById(R.id.learnMoreButton)

  override fun close() {
    finish()
  }

  override fun openUrl(url: String) {
    startActivity {
      WebActivity.createIntent(this@LegacyAndroidChangesActivity, url)
    }
  }

  override fun setContinueEnabled(isEnabled: Boolean) {
    continueButton.isEnabled = isEnabled
  }

  override fun onBackPressed() {
    // Back is swallowed, so only close() from the presenter finishes the activity.
    Toast.makeText(this, ResourceIds.legacy_changes_back_message, Toast.LENGTH_SHORT).show()
  }

  override fun createPresenter() = ScopedStoragePresenter(
      App.accountStore.manifestRepository(), App.session.scopedStorageMigrationManager,
      App.accountStore.identityStore, App.appConfig)

  override fun onCreate(savedInstance: Bundle?) {
    super.onCreate(savedInstance)
    setContentView(LayoutIds.activity_legacy_android_changes)

    // A null bundle means first creation, so the shown event is not logged again after recreation.
    if (savedInstance == null) {
      App.appConfig.trackEventSimple(AnalyticsEvents.LEGACY_ANDROID_CHANGES_SHOWN)
    }

    acceptSwitch.setOnCheckedChangeListener { button, isChecked ->
      presenter.setChecked(isChecked)
    }

    continueButton.setOnClickListener { presenter.onContinue() }

    learnMoreButton.setOnClickListener { presenter.openScopedStorageInfo() }
  }

  companion object {
    fun createIntent(context: Context) = Intent(context, LegacyAndroidChangesActivity::class.java)
  }
}
