/*
 * Builds the browser's drop-down popup menus and turns each item click into a call on
 * BrowserPresenter. Every menu follows the same steps: create an ActionMenuPopup anchored to a
 * view from the binding, inflate a menu resource, optionally adjust items in a create listener,
 * map item ids to presenter calls in a click listener, then call showAsDropDown. The overflow menu
 * needs to know whether the page is bookmarked, so checkBookmarkState gets that through a
 * presenter callback before showing it. Page URL and title come from TabManager's active web view,
 * and feedback visibility comes from LabsManager.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.galtetor.app.rewrite.redesign.browser.BrowserPresenter
import com.safedk.android.utils.Logger

class BrowserMenus(
    val activity: Activity,
    val binding: BrowserBinding,
    val presenter: BrowserPresenter,
    val tabManager: TabManager,
    val labsManager: LabsManager
) {

  /**
   * With no URL (no active web view, or a blank URL) the overflow menu opens at once as not
   * bookmarked. Otherwise it opens only inside the checkBookmarked callback, so the menu appears
   * only if the presenter calls back.
   */
  fun checkBookmarkState() {
    val url = tabManager.activeWebView?.url.orEmpty()
    if (url.isEmpty()) {
      showOverflowMenu(false)
    } else {
      // Check if the URL is bookmarked already
      presenter.checkBookmarked(url) { bookmarked ->
        showOverflowMenu(bookmarked)
      }
    }
  }

  /**
   * isCurrentPageBookmarked is captured by both listeners. It picks the bookmark icon and is
   * passed to toggleBookmark so the presenter knows the current state. The feature flag and
   * feedback URL are read once, when the menu is built.
   */
  fun showOverflowMenu(isCurrentPageBookmarked: Boolean) {
    val isCustomersEnabled = labsManager.isFeatureEnabled(BrowserModeType.BROWSER)
    val feedbackUrl = labsManager.getFeedbackUrl(BrowserModeType.BROWSER)
    ActionMenuPopup(activity, binding.buttonOverflow).apply {
      inflateMenu(MenuIds.browserOverflow)
      setOnMenuCreateListener { menu ->
        if (isCurrentPageBookmarked) {
          menu.findItem(ViewIds.bookmark)?.setIcon(DrawableIds.bookmarked)
        }

        // The URL is read again here instead of being passed in, so the enabled states follow the
        // tab that is active when the menu is created. Share and bookmark are disabled whenever
        // isNewTabOrEmpty says so.
        val currentUrl = tabManager.activeWebView?.url.orEmpty()
        val isNewTabOrEmpty = isNewTabOrEmpty(currentUrl)
        menu.findItem(ViewIds.shareLink)?.isEnabled = !isNewTabOrEmpty
        menu.findItem(ViewIds.bookmark)?.isEnabled = !isNewTabOrEmpty

        // Both conditions must hold. For example, an enabled feature with a null feedback URL
        // still hides the item.
        menu.findItem(ViewIds.feedback)?.isVisible = isCustomersEnabled && feedbackUrl != null
      }

      setOnMenuItemClickListener { menuItem ->
        val currentTab = tabManager.activeWebView
        return@setOnMenuItemClickListener when (menuItem.itemId) {
          ViewIds.shareLink -> {
            presenter.shareLink(currentTab?.url, currentTab?.title)
            true
          }
          // Here urlHandler opens history and tabHandler opens bookmarks.
          ViewIds.urlHandler -> {
            presenter.openHistory()
            true
          }
          ViewIds.tabHandler -> {
            presenter.openBookmarks()
            true
          }
          ViewIds.downloads -> {
            presenter.openDownloads()
            true
          }
          ViewIds.bookmark -> {
            presenter.toggleBookmark(currentTab?.title ?: "", currentTab?.url.orEmpty(), isCurrentPageBookmarked)
            true
          }
          ViewIds.newTab -> {
            presenter.openNewTab()
            true
          }
          ViewIds.browserMenu -> {
            presenter.openBrowserMenu()
            true
          }
          // The click counts as handled even when feedbackUrl is null, and in that case nothing is
          // launched.
          ViewIds.feedback -> true.also { feedbackUrl?.let { startActivitySafely(activity, Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
          else -> false
        }
      }
    }.showAsDropDown()
  }

  /**
   * Returns without a popup if the search engine view is missing from its container. Each engine
   * item passes a fixed lowercase key to changeSearchEngine.
   */
  fun showSearchEngineMenu() {
    val button = binding.searchEngineContainer.findViewById<View>(ViewIds.searchEngine) ?: return
    ActionMenuPopup(activity, button).apply {
      inflateMenu(MenuIds.searchEngines)
      setTintIcons(false)
      setOnMenuItemClickListener { menuItem ->
        when (menuItem.itemId) {
          ViewIds.searchEngineGoogle -> {
            presenter.changeSearchEngine("google")
            true
          }
          ViewIds.searchEngineBing -> {
            presenter.changeSearchEngine("bing")
            true
          }
          ViewIds.searchEngineYahoo -> {
            presenter.changeSearchEngine("yahoo")
            true
          }
          ViewIds.searchEngineDuckDuckGo -> {
            presenter.changeSearchEngine("duckduckgo")
            true
          }
          else -> false
        }
      }
    }.showAsDropDown()
  }

  fun showTabsMenu() {
    ActionMenuPopup(activity, binding.tabs).apply {
      inflateMenu(MenuIds.browserTabs)
      setOnMenuItemClickListener { menuItem ->
        when (menuItem.itemId) {
          ViewIds.newTab -> {
            presenter.openNewTab()
            true
          }
          ViewIds.duplicateTab -> {
            presenter.duplicateCurrentTab()
            true
          }
          ViewIds.closeTab -> {
            presenter.closeCurrentTab()
            true
          }
          else -> false
        }
      }
    }.showAsDropDown()
  }

  fun showShareMenu() {
    val feedbackUrl = labsManager.getFeedbackUrl(BrowserModeType.BROWSER)
    // Unlike the overflow menu, visibility here depends only on a feedback URL existing, not on
    // isFeatureEnabled.
    val isCustomersEnabled = feedbackUrl != null
    ActionMenuPopup(activity, binding.buttonOverflow).apply {
      inflateMenu(MenuIds.browserShare)
      setOnMenuCreateListener { menu ->
        menu.findItem(ViewIds.feedback)?.isVisible = isCustomersEnabled
      }

      setOnMenuItemClickListener { menuItem ->
        return@setOnMenuItemClickListener when (menuItem.itemId) {
          ViewIds.urlHandler -> {
            presenter.openHistory()
            true
          }
          ViewIds.tabHandler -> {
            presenter.openBookmarks()
            true
          }
          ViewIds.tabList -> {
            presenter.loadTabList()
            true
          }
          ViewIds.browserMenu -> {
            presenter.openBrowserMenu()
            true
          }
          ViewIds.feedback -> true.also { feedbackUrl?.let { startActivitySafely(activity, Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
          else -> false
        }
      }
    }.showAsDropDown()
  }

  companion object {
    /**
     * Logs the call, then starts the intent. A null intent is dropped after logging.
     */
    @JvmStatic
    fun startActivitySafely(activity: Activity, intent: Intent?) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      activity.startActivity(intent)
    }
  }
}
