package com.galtetor.app.rewrite.redesign.browser.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galtetor.app.rewrite.redesign.base.view.PvPrivateActivity
import unnamed.BrowserSettingsBinding

/** The private browser's settings; its one entry opens the privacy settings. */
class PvBrowserSettingsActivity : PvPrivateActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PvBrowserSettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = BrowserSettingsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.title = "Browser settings"
        viewBinding.toolbar.setNavigationOnClickListener { finish() }
        viewBinding.privacy.setOnClickListener { startActivity(PvBrowserSettingsPrivacyActivity.createIntent(this)) }
    }
}
