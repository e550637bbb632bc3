package com.galtetor.app.rewrite.redesign.settings.help

import android.content.Context
import android.content.Intent
import com.galtetor.app.rewrite.redesign.base.web.PvBaseWebActivity
import unnamed.BrowserPresenter
import unnamed.LazyFactory
import unnamed.LegalLink
import unnamed.ScreenView

class PvPolicyActivity : PvBaseWebActivity<ScreenView, BrowserPresenter<ScreenView>>() {
  companion object {
    fun createIntent(context: Context, type: LegalLink): Intent {
      val intent = Intent(context, PvPolicyActivity::class.java)
      intent.putExtra("URL", type.url)
      // The page name is resolved to text here, with the caller's resources.
      intent.putExtra("PAGE_NAME", context.getString(type.pageNameRes))
      return intent
    }

    /**
     * These keys must match the ones written in createIntent; both getters return null if the
     * activity was started without them.
     */
    private fun PvPolicyActivity.getPageNameExtra(): String? {
      return intent.getStringExtra("PAGE_NAME")
    }

    private fun PvPolicyActivity.getUrlExtra(): String? {
      return intent.getStringExtra("URL")
    }
  }

  private val urlExtra by LazyFactory.createSynchronizedLazy { getUrlExtra() }
  private val pageName by LazyFactory.createSynchronizedLazy { getPageNameExtra() }

  override val url: String? get() = urlExtra
  override val toolbarTitle: String? get() = pageName
  override fun createPresenter(): BrowserPresenter<ScreenView> = BrowserPresenter()
}
