/*
 * Shows the help screen: support buttons, an optional community link, a file-access recovery
 * button and a list of FAQ entries. HelpPresenter pushes data in through showEntries, setStatus
 * and setShouldShow, and clicks go back to presenter methods that start the next screen. The
 * contact-support button gets a listener in onCreate, and setStatus replaces it once the account
 * check arrives. Only the community link, the recovery button and the customer-support dialog
 * start their screens directly from here.
 */
package com.galtetor.app.help

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.settings.recovery.FileAccessRecoveryActivity
import unnamed.AnalyticsEvents
import unnamed.BreakinView
import unnamed.EntryAdapter
import unnamed.FaqEntry
import unnamed.LayoutIds
import unnamed.PlayStoreLauncher
import unnamed.ResourceIds
import unnamed.ViewUtils
import unnamed.contactSupport
import unnamed.createAndShowSafely
import unnamed.faqContainer
import unnamed.faqEntryTitle
import unnamed.faqs
import unnamed.fileAccessRecovery
import unnamed.onlineSupport
import unnamed.redditContainer
import unnamed.scrollView
import unnamed.toolbar

class HelpActivity : BasePresenterSlidingPrivateActivity<BreakinView, HelpPresenter>(), BreakinView {
  /**
   * One adapter is kept for the activity's lifetime: onCreate registers the FAQ row layout on it,
   * and showEntries replaces its items.
   */
  private val adapter = EntryAdapter<FaqEntry>()

  override fun getLayoutId() = LayoutIds.activity_help

  // Reddit clients; the community link is only shown when one of them is installed.
  private val redditApps = arrayOf(
      "com.onelouder.baconreader",
      "com.sampledev.reddit",
      "com.phyora.apps.reddit_now",
      "com.reddit.frontpage",
      "com.exampledev.android.reddit",
      "com.exampledev.android.redditdonation",
      "reddit.news",
      "free.reddit.news",
      "me.samplecoder.redditslide",
      "com.demodev.reddit_sync",
      "com.demodev.reddit_sync.pro")

  override fun onCreate(savedInstance: Bundle?) {
    // Runs before super.onCreate, so the edge-to-edge window setup is in place before the base
    // activity builds its content.
    enableEdgeToEdge()
    super.onCreate(savedInstance)
    toolbar.setTitle(ResourceIds.help_title)
    setupToolbar(toolbar)

    onlineSupport.setOnClickListener { onOnlineSupportClicked(it) }
    contactSupport.setOnClickListener { onContactSupportClicked(it) }

    // Takes the first installed package in list order; if none is installed, the community
    // container keeps its layout visibility and gets no click listener.
    val redditApp = redditApps.firstOrNull { PlayStoreLauncher.isPackageInstalled(this, it) }
    if (redditApp != null) {
      redditContainer.visibility = View.VISIBLE
      redditContainer.setOnClickListener { onRedditClicked(it) }
    }

    // Each bound row casts the item back to FaqEntry, shows its title and gets a new listener that
    // hands that entry to the presenter.
    adapter.register(FaqEntry::class.java, LayoutIds.help_faq_item, 1, 0, 0, null) { any: Any, v: View, _: Int ->
      val entry = any as FaqEntry
      v.faqEntryTitle.text = entry.title
      v.setOnClickListener(EntryClickListener(this@HelpActivity, entry))
    }

    faqs.adapter = adapter
    faqs.setHasFixedSize(false)
    faqs.layoutManager = LinearLayoutManager(this)

    fileAccessRecovery.setOnClickListener { onFileAccessRecoveryClicked(it) }
  }

  override fun onSupportNavigateUp(): Boolean {
    // The toolbar up arrow behaves exactly like the back key.
    onBackPressed()
    return true
  }

  /**
   * An empty list hides the whole FAQ section, and the presenter also sends one when loading
   * fails; otherwise the list is filled and the scroll view goes back to its top.
   */
  override fun showEntries(entries: List<FaqEntry>) {
    if (entries.isEmpty()) {
      faqContainer.visibility = View.GONE
    } else {
      faqContainer.visibility = View.VISIBLE
      adapter.setItems(entries)
      scrollView.scrollTo(0, 0)
    }
  }

  override fun createPresenter() = HelpPresenter()

  /**
   * True, meaning a paid plan or the support flag is on, makes the button open contact support
   * directly; false sends it to the upsell dialog instead.
   */
  override fun setStatus(support: Boolean) {
    if (support) {
      contactSupport.setOnClickListener { onSupportButtonClicked(it) }
    } else {
      contactSupport.setOnClickListener { onCustomerSupportClicked(it) }
    }
  }

  override fun setShouldShow(show: Boolean) {
    ViewUtils.setVisible(fileAccessRecovery, show)
  }

  class EntryClickListener(val activity: HelpActivity, val entry: FaqEntry) : View.OnClickListener {
    override fun onClick(view: View) {
      activity.presenter.openEntry(entry)
    }
  }

  fun onSupportButtonClicked(view: View) {
    presenter.openContactSupport()
  }

  fun onOnlineSupportClicked(view: View) {
    presenter.openOnlineSupport()
  }

  fun onContactSupportClicked(view: View) {
    presenter.openContactSupport()
  }

  fun onRedditClicked(view: View) {
    Intent(Intent.ACTION_VIEW).apply {
      data = Uri.parse("https://www.reddit.com/r/examplevault")
      startActivity(this)
    }
  }

  fun onFileAccessRecoveryClicked(view: View) {
    startActivity(FileAccessRecoveryActivity.createIntent(this, "help"))
  }

  /**
   * The negative button only logs a decline; the positive button logs acceptance and opens the
   * upsell screen with the account status read from the manifest at tap time. The shown event is
   * logged after the dialog is created.
   */
  fun onCustomerSupportClicked(view: View) {
    try {
      AlertDialog.Builder(this).apply {
        setTitle(ResourceIds.support_dialog_title)
        setMessage(ResourceIds.support_dialog_message)
        setNegativeButton(ResourceIds.support_dialog_negative) { _, _ ->
          App.appConfig.trackEventSimple(AnalyticsEvents.SUPPORT_UPSELL_DECLINED)
        }
        setPositiveButton(ResourceIds.support_dialog_positive) { _, _ ->
          App.appConfig.trackEventSimple(AnalyticsEvents.SUPPORT_UPSELL_ACCEPTED)
          startActivity(UpsellActivity.createSoftIntent(this@HelpActivity, "customer-support",
              App.accountStore.manifestRepository().manifestV2Single().blockingGet().profileRecord.accountStatus2))
        }

        createAndShowSafely()
        App.appConfig.trackEvent(AnalyticsEvents.SUPPORT_UPSELL_SHOWN, "from" to "customer-support")
      }
    } catch (e: WindowManager.BadTokenException) {
      // The window token is no longer valid, so the dialog is not shown.
    }
  }

  companion object {
    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing HelpActivity in the task
     * instead of stacking another copy on top.
     */
    fun createIntent(context: Context) = Intent(context, HelpActivity::class.java).apply {
      addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
  }
}
