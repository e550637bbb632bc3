package com.galtetor.app.rewrite.redesign.settings.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.view.MenuCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.web.PvBaseWebActivity
import unnamed.LazyFactory
import unnamed.LegalPresenter
import unnamed.MenuIds
import unnamed.NavigationListener
import unnamed.ResourceIds
import unnamed.SharingMode
import unnamed.ViewIds

class PvHelpActivity : PvBaseWebActivity<NavigationListener, LegalPresenter>(), NavigationListener {
  override fun createPresenter(): LegalPresenter {
    return LegalPresenter(App.appConfig)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The presenter handles the result first; super runs only for results it does not claim.
    if (presenter.onActivityResult(requestCode, resultCode)) return

    super.onActivityResult(requestCode, resultCode, data)
  }

  companion object {
    fun createIntent(context: Context, article: SharingMode?) : Intent {
      val intent = Intent(context, PvHelpActivity::class.java)

      // With no article there is no extra, so buildArticleUrl falls back to the help centre home
      // page.
      if (article == null) return intent

      when (article) {
        SharingMode.SHARING -> intent.putExtra("article_url",
            "https://support.vault-app.example/hc/%s/articles/29275005222420-Shared-Albums-Overview?source=app")
      }
      return intent
    }

    private fun PvHelpActivity.getHelpTitle(): String {
      return getString(ResourceIds.help_title)
    }

    private fun PvHelpActivity.getVersionLabel(): String {
      return getString(ResourceIds.help_version_format, "14.14.0", 6930)
    }

    private fun PvHelpActivity.getFooterText(): String {
      return getString(ResourceIds.help_footer)
    }

    private fun PvHelpActivity.buildArticleUrl(): String {
      val url = intent.extras?.getString("article_url") ?: "https://support.vault-app.example/hc/%s?source=app"
      val locale = resources.configuration.locales[0].language
      // For example language "de" gives ".../hc/de?source=app".
      return String.format(url, locale)
    }
  }

  private var optionsMenu: Menu? = null
  override val javaScriptEnabled: Boolean
    get() = true
  /**
   * Each value is built once on first access, under a lock.
   */
  override val url by LazyFactory.createSynchronizedLazy { buildArticleUrl() }
  override val displayName by LazyFactory.createSynchronizedLazy { getFooterText() }
  override val toolbarSubtitle by LazyFactory.createSynchronizedLazy { getVersionLabel() }
  override val toolbarTitle by LazyFactory.createSynchronizedLazy { getHelpTitle() }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(MenuIds.help, menu)
    MenuCompat.setGroupDividerEnabled(menu, true)
    // Stays null until the menu is created, so updateNavigationButtons does nothing before then.
    this.optionsMenu = menu
    return true
  }

  override fun setNavigationState(back: Boolean, forward: Boolean, reload: Boolean) {
    optionsMenu?.findItem(ViewIds.menu_back)?.isEnabled = back
    optionsMenu?.findItem(ViewIds.menu_forward)?.isEnabled = forward
    optionsMenu?.findItem(ViewIds.menu_reload)?.isEnabled = reload
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Handled items return true; anything else goes to super.
    return when(item.itemId) {
      ViewIds.menu_back -> {
        presenter.goBack()
        true
      }
      ViewIds.menu_forward -> {
        presenter.reloadPage()
        true
      }
      ViewIds.menu_reload -> {
        presenter.showBlockingLayer()
        true
      }
      ViewIds.menu_contact_support -> {
        presenter.launchForResult()
        true
      }
      ViewIds.menu_send_logs -> {
        presenter.launchForResult()
        true
      }
      ViewIds.menu_open_in_browser -> {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(viewBinding.web.url)))
        true
      }
      ViewIds.menu_copy_link -> {
        getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(toolbarTitle, viewBinding.web.url))
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun shouldOverrideUrl(view: WebView, request: WebResourceRequest): Boolean {
    // Pages without source=app are reloaded with it appended
    val isMissingAppSource = request.url.getQueryParameter("source") != "app"
    if (isMissingAppSource) {
      val appAppended = request.url.buildUpon().appendQueryParameter("source", "app").build()
      view.loadUrl(appAppended.toString())
    }
    // True cancels the original navigation so only the rewritten URL loads; false lets the WebView
    // load it unchanged.
    return isMissingAppSource
  }
}
