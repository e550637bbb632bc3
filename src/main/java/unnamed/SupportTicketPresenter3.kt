/*
 * Drives the support form. On attach it streams the usable email addresses to the view and may ask
 * for an app update. On submit it uploads diagnostic files, collects their attachment ids in a
 * map, builds a Zendesk ticket from the email, text and map, then creates it. Results go to
 * analytics and to the view, or to a toast when no view is attached.
 */
package unnamed

import android.content.Context
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import java.net.UnknownHostException

class SupportTicketPresenter3(
  private val context: Context,
  private val switchboard: SwitchboardConfigManager,
  private val accountManager: EmailVerificationManager,
  private val connectivity: ConnectivityObserver,
  private val feedback: ToastHelper,
  private val zendesk: ZendeskTicketClient,
  private val zendeskAttachmentUploader: DebugAttachmentUploader,
  private val zendeskTicketBuilder: SupportTicketBuilder,
  private val analytics: AnalyticsDispatcher
) : BasePresenter2<PvSupportView>() {

  override fun start() {
    super.start()
    analytics.trackEventSimple(AnalyticsEvents.helpSupportView)
  }

  override fun attachView(view: PvSupportView) {
    super.attachView(view)
    val emailAccountsFlowable: Flowable<List<EmailAddressState>> = accountManager.getEmailAccounts()
      .map(this::filterAndSortEmails)

    subscribeFlowableTracked(emailAccountsFlowable, disposables, view::setEmails)
    checkMinimumVersion()
  }

  /**
   * Keeps primary or verified addresses. Primaries sort first because false orders before true,
   * then addresses sort by email text.
   */
  private fun filterAndSortEmails(emails: List<EmailAddressState>): List<EmailAddressState> {
    return emails.filter {
      it.isPrimary || it.status == VerificationState2.VERIFIED
    }.sortedWith(compareBy({ !it.isPrimary }, { it.email }))
  }

  private fun checkMinimumVersion() {
    // Runs only when the switch is on. A missing min-version reads as -1, which never exceeds
    // 6930.
    if (switchboard.getBooleanFlag(SWITCH_SUPPORT_VERSION_FILTER, false)) {
      val featureValues = switchboard.getFeatureValues(SWITCH_SUPPORT_VERSION_FILTER)
      featureValues?.let {
        val minVersion = it.optInt("min-version", -1)
        if (6930 < minVersion) {
          view?.showUpdateDialog()
        }
      }
    }
  }

  fun clearInput() {
    view?.finishWithResult(null)
  }

  /**
   * If there is content, the user is asked to confirm before leaving; otherwise the screen closes
   * with no result.
   */
  fun onContentChanged(hasContent: Boolean) {
    if (hasContent) {
      view?.showConfirmDialog()
    } else {
      view?.finishWithResult(null)
    }
  }

  fun submitRequest(email: EmailAddressState, content: String) {
    // Text under ten characters is refused before any connectivity check or upload.
    if (content.length < 10) {
      view?.showError()
    } else if (connectivity.isConnected()) {
      view?.setBusy(true)

      // fromCallable defers the copying and uploads until subscription. The LinkedHashMap keeps
      // the stats log ahead of the database entry.
      val setObservable = Single.fromCallable {
        val directory = LinkedHashMap<String, String>()
        if (MediaFileCache.getFilesRoot(context).exists()) {
          // Uploads a temporary copy from the cache directory, then deletes it and ignores any
          // delete failure.
          val statsFile = FileUtils.copyToDirectory(MediaFileCache.getFilesRoot(context), context.cacheDir, "media_storage_stat.log")
          directory["media_storage_stat.log"] = zendeskAttachmentUploader.uploadAttachment(statsFile)
          statsFile.runCatching { delete() }
        } else {
          // A missing root still gets an entry, with no-file in place of an attachment id.
          directory["media_storage_stat.log"] = "no-file"
        }
        val dbFile = File(context.filesDir, "media_meta_db")
        val dbAttachmentId = zendeskAttachmentUploader.uploadAttachment(dbFile)
        directory[dbFile.name] = dbAttachmentId
        zendeskTicketBuilder.buildFeedbackReport(email.email, content, directory)
      }
        .flatMapObservable { ticket: ZendeskTicketClient.Ticket -> zendesk.createTicket(ticket) }

      setObservable.subscribeObservableWithErrorHandler({ response ->
        view?.setBusy(false)
        // Only HTTP 201 counts as success. It records the sent flag and closes with
        // CODE_SEND_SUPPORT_REQUEST_DONE, or shows a toast if the view is gone.
        if (response.code() == 201) {
          analytics.trackEvent(AnalyticsEvents.sendSupportRequest, EXTRA_CODE to response.code())
          AppPreferences2.setSupportRequestSent(context)
          view?.finishWithResult(CODE_SEND_SUPPORT_REQUEST_DONE)
                ?: feedback.showToast(R.string.sendSupportRequestDone)
        } else {
          analytics.trackEvent(AnalyticsEvents.sendSupportRequestFailed, EXTRA_CODE to response.code())
          view?.showError()
                ?: feedback.showToast(R.string.sendSupportRequestError)
        }
      }, { error ->
        view?.setBusy(false)
        analytics.trackEvent(AnalyticsEvents.sendSupportRequestFailed, EXTRA_EXCEPTION to (error.message ?: ""))
        // An unresolvable host is shown as a connectivity error; all other failures are shown as a
        // send error.
        if (error is UnknownHostException) {
          view?.showLoadError()
                ?: feedback.showToast(R.string.errorNoInternet)
        } else {
          view?.showError()
                ?: feedback.showToast(R.string.sendSupportRequestError)
        }
      })
    } else {
      view?.showLoadError()
    }
  }

  companion object {
    private const val SWITCH_SUPPORT_VERSION_FILTER = "support-version-filter"
    private const val EXTRA_CODE = "code"
    private const val EXTRA_EXCEPTION = "exception"
    private const val CODE_SEND_SUPPORT_REQUEST_DONE = 1010
  }
}
