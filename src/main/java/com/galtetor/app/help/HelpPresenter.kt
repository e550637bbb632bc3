/*
 * Supplies HelpActivity with FAQ entries, the support mode and the recovery-button visibility, and
 * turns view clicks into activity launches. On attach it loads the FAQ list from a per-language
 * folder of JSON and HTML files in app storage, reads the account manifest and sets the recovery
 * flag at once. Each subscription goes into the presenter's disposables, and detaching logs a
 * close event. The constructor defaults come from App singletons, so callers can pass other
 * instances.
 */
package com.galtetor.app.help

import android.content.Context
import android.net.Uri
import com.galtetor.app.App
import com.galtetor.app.web.WebActivity
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.Locale
import unnamed.AccountManifest
import unnamed.AccountPolicy
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BasePresenter
import unnamed.BreakinView
import unnamed.DecoyMode
import unnamed.FaqEntry
import unnamed.ManifestId
import unnamed.ScopedStorageReporter
import unnamed.SwitchboardConfigManager
import unnamed.subscribeSingleTracked
import unnamed.startActivity
import unnamed.subscribeObservableTracked
import com.google.gson.JsonParser

class HelpPresenter(
    private val context: Context = App.instance,
    private val locale: Locale = context.resources.configuration.locale,
    private val switchboard: SwitchboardConfigManager = App.requestConfig,
    private val accountManifest: Single<AccountManifest> = App.accountStore.manifestRepository().manifestV2Single(),
    private val analytics: AnalyticsDispatcher = App.appConfig
) : BasePresenter<BreakinView>() {
  companion object {
    private fun contactSupportIntent(context: Context) = ContactSupportActivity.createIntent(context)
    private fun onlineSupportIntent(context: Context) = WebActivity.createIntent(context, "https://support.examplevault.example/?source=app")
    private fun faqIntent(entry: FaqEntry, context: Context) =
        FaqActivity.createIntent(context, entry.title, entry.url, entry.key)
  }

  override fun attachView(view: BreakinView) {
    super.attachView(view)
    // The FAQ files are read inside fromCallable; if reading or parsing throws, the view gets an
    // empty list, which hides the FAQ section.
    Observable.fromCallable(this::loadEntries).subscribeObservableTracked(disposables,
        {
          view.showEntries(it)
        },
        {
          view.showEntries(emptyList())
        })

    accountManifest.subscribeSingleTracked(disposables) {
      // The flag defaults to true, so the button falls back to the upsell dialog only when the
      // plan is not paid and the flag is explicitly off.
      view.setStatus(AccountPolicy.isPaidPlan(it) || switchboard.getBooleanFlag("support-available", true))
    }

    view.setShouldShow(
        !App.rewrite.shouldUseRewrite("Help") && ScopedStorageReporter.isManageStorageRequired())
  }

  override fun detachView() {
    super.detachView()
    analytics.trackEventSimple(AnalyticsEvents.HELP_CLOSED)
  }

  fun openContactSupport() {
    // Each open method does nothing when no view is attached; the lambda's receiver serves as the
    // Context that builds the intent.
    view?.startActivity {
      contactSupportIntent(this)
    }
  }

  fun openOnlineSupport() {
    view?.startActivity {
      onlineSupportIntent(this)
    }
  }

  fun openEntry(entry: FaqEntry) {
    view?.startActivity {
      faqIntent(entry, this)
    }
  }

  private fun loadEntries(): List<FaqEntry> {
    val root = context.filesDir
    val faqRoot = File(root, "faq-content")
    val userLanguage = locale.language
    // Language choice example: language "pt" with folders "en" and "pt-BR" finds no exact match,
    // then the prefix "pt" matches "pt-br", so "pt-BR" is read. With no match at all, the "en"
    // folder is read.
    val available = faqRoot.list() ?: arrayOf()
    // Exact language match first, then a folder starting with the two-letter language code, else English.
    fun localizedEntry() = available.firstOrNull { it.equals(userLanguage, ignoreCase = true) }
        ?: userLanguage.substring(0, 2).let { prefix -> available.firstOrNull { it.lowercase(Locale.ROOT).startsWith(prefix) } }
        ?: "en"

    val langDir = File(faqRoot, localizedEntry())

    fun getEntryUrl(entry: String) = Uri.fromFile(File(langDir, entry)).toString()

    val entries = ArrayList<FaqEntry>(5)
    // content.json must be an array of objects with "title" and "file". The file name becomes the
    // entry key and, resolved inside the language folder, the file URI of its page.
    JsonParser.parseString(File(langDir, "content.json").readText()).asJsonArray.forEach {
      with(it.asJsonObject) {
        val title = get("title").asString
        val url = get("file").asString
        entries += FaqEntry(title, getEntryUrl(url), url)
      }
    }

    // The fake-PIN entry is hidden while the decoy vault is active. The album repository decides
    // this on the rewrite path, and the key store's default type decides it otherwise.
    if (App.rewrite.shouldUseRewrite("Help")) {
      if (App.settings.albumRepository.vaultType2 == DecoyMode.DECOY) {
        entries.removeAll { isFakePinEntry(it) }
      }
    } else if (App.session.keyStore.defaultType == ManifestId.FAKE) {
      entries.removeAll { isFakePinEntryForFake(it) }
    }

    entries.sortWith { fe1, fe2 -> compareEntries(fe1, fe2) }
    return entries
  }

  fun isFakePinEntry(entry: FaqEntry) = entry.key == "what_is_the_fake_pin_and_how_do_i_use_it.html"
  fun isFakePinEntryForFake(entry: FaqEntry) = entry.key == "what_is_the_fake_pin_and_how_do_i_use_it.html"

  /**
   * Sorts the new-phone entry first and the fake-PIN entry last.
   * All other pairs compare by key.
   */
  fun compareEntries(fe1: FaqEntry, fe2: FaqEntry): Int {
    // Example: keys "b.html", "a.html" and the new-phone key sort as new phone, "a.html",
    // "b.html". Matching here ignores case, while the removal filters need an exact key.
    val newPhone1 = fe1.key.equals("i_have_a_new_phone.html", ignoreCase = true)
    val newPhone2 = fe2.key.equals("i_have_a_new_phone.html", ignoreCase = true)
    val fakePin1 = fe1.key.equals("what_is_the_fake_pin_and_how_do_i_use_it.html", ignoreCase = true)
    val fakePin2 = fe2.key.equals("what_is_the_fake_pin_and_how_do_i_use_it.html", ignoreCase = true)
    if (newPhone1 != newPhone2) {
      return if (newPhone1) -1 else 1
    } else if (fakePin1 != fakePin2) {
      return if (fakePin1) 1 else -1
    }
    return fe1.key.compareTo(fe2.key)
  }
}
