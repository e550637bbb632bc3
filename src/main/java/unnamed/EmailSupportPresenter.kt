/*
 * Drives a support-request dialog: on attach it shows the account's primary and verified email
 * addresses, then lets the user send a ticket holding the typed text plus any diagnostic files
 * that uploaded. Sending checks the text length and network permission, builds the ticket off the
 * main thread, posts it, and turns the response or error into a view call or toast plus an
 * analytics event. The email list comes from the account manifest and is read again whenever its
 * email records change. View calls are null-safe, so results that arrive after detach fall back to
 * toasts or are dropped.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import java.net.UnknownHostException

class EmailSupportPresenter(
    private val context: Context,
    private val switchboard: SwitchboardConfigManager,
    private val accountManifestRepository: AccountManifestLoader,
    private val networkMonitor: BackupNetworkMonitor,
    private val feedback: ToastHelper,
    private val zendesk: ZendeskTicketClient,
    private val zendeskAttachmentUploader: DebugAttachmentUploader,
    private val zendeskTicketBuilder: SupportTicketComposer,
    private val migrationLogger: RewriteMigrationLogger,
    private val analytics: AnalyticsDispatcher
) : BasePresenter<BreakinDialogView>() {

    override fun attachView(view: BreakinDialogView) {
        super.attachView(view)
        analytics.trackEvent(AnalyticsEvents.helpSupportView, "blocked legacy" to true)

        // The subscription joins disposables and lives until they are cleared; each manifest
        // change sends a freshly filtered and sorted list to the view.
        loadEmails()
            .map { emails -> emails.filterVerifiedEmails() }
            .subscribeTracked(disposables) { emails ->
                view.showEmails(emails)
            }

        checkSupportVersion()
    }

    fun retry() {
        view?.dismiss()
    }

    fun onContentChanged(hasContent: Boolean) {
        if (hasContent) {
            view?.showPermissionRationale()
        } else {
            view?.dismiss()
        }
    }

    /**
     * Shows the load error only when the flag is on and its min-version value exceeds 6930; a
     * missing key reads as -1, so it never triggers.
     */
    private fun checkSupportVersion() {
        switchboard.getBooleanFlag("support-version-filter", false).let { enabled ->
            if (enabled) {
                switchboard.getFeatureValues("support-version-filter")?.let { values ->
                    if (6930 < values.optInt("min-version", -1)) {
                        view?.showLoadError()
                    }
                }
            }
        }
    }

    fun submitSupportRequest(email: EmailAddressState, content: String) {
        // Text shorter than 10 characters, e.g. 9, never reaches the network; showEmptyState is
        // called instead.
        if (content.length < 10) {
            view?.showEmptyState()
            return
        }

        // When the network monitor does not allow backup, showProgress is called and nothing is
        // sent.
        if (!networkMonitor.status.isBackupAllowed) {
            view?.showProgress()
            return
        }

        view?.setBusy(true)
        // Building the ticket uploads files synchronously, so it runs inside fromCallable on the
        // io scheduler; setBusy(false) follows every response and every error.
        Single.fromCallable { buildTicket(email, content) }
            .subscribeOn(SchedulerProvider.io())
            .flatMapObservable { ticket ->
                zendesk.createTicket(ticket)
            }.subscribeObservableWithErrorHandler(onNext = { response ->
                view?.setBusy(false)
                when (response.code()) {
                    // Only 201 counts as success; any other code, such as 200 or 422, takes the
                    // failure branch.
                    201 -> {
                        analytics.trackEvent(
                            AnalyticsEvents.sendSupportRequest,
                            "code" to response.code(),
                            "blocked legacy" to true
                        )
                        AppPreferences2.setSupportRequestSent(context)
                        // The toast is shown only when the left side yields null, as when no view
                        // is attached.
                        view?.dismiss(1010) ?: feedback.showToast(ResourceIds.supportRequestSent)
                    }

                    else -> {
                        analytics.trackEvent(
                            AnalyticsEvents.sendSupportRequestFailed,
                            "code" to response.code(),
                            "blocked legacy" to true
                        )
                        view?.hideProgress() ?: feedback.showToast(ResourceIds.supportRequestFailed)
                    }
                }
            }, onError = { error ->
                view?.setBusy(false)
                analytics.trackEvent(
                    AnalyticsEvents.sendSupportRequestFailed,
                    "exception" to (error.message ?: ""),
                    "blocked legacy" to true
                )
                if (error is UnknownHostException) {
                    // An unresolvable host is reported as no internet connection; any other error
                    // gets the generic failure message.
                    view?.showProgress() ?: feedback.showToast(ResourceIds.noInternetConnection)
                } else {
                    view?.hideProgress() ?: feedback.showToast(ResourceIds.supportRequestFailed)
                }
            })
    }

    /**
     * Collects upload tokens keyed by attachment name and hands them to the composer; an
     * attachment is skipped when its file is missing or empty, so a ticket may carry none.
     */
    private fun buildTicket(email: EmailAddressState, content: String): ZendeskTicketClient.Ticket {
        val attachmentTokens = mutableMapOf<String, String>()
        migrationLogger.finishLogFile()?.let { logFile ->
            if (logFile.exists() && logFile.length() > 0) {
                attachmentTokens["migration_log"] = zendeskAttachmentUploader.uploadAttachment(logFile)
            }
        }

        val appInternalFolder = context.filesDir
        val cacheFolder = context.cacheDir

        // manifests
        listOf(
            File(appInternalFolder, "manifests"),
            File(appInternalFolder, "accountsv2.mpack")
        ).let { files ->
            val attachment = File(cacheFolder, "manifest-files")
            // runCatching keeps a failed zip or upload from aborting the ticket; the delete
            // beforehand clears a leftover archive so a stale one is not uploaded.
            runCatching {
                attachment.delete()
                ZipUtils.zipFiles(files, attachment)
                if (attachment.exists() && attachment.length() > 0) {
                    attachmentTokens["manifests"] = zendeskAttachmentUploader.uploadAttachment(attachment)
                }
            }
            // Cleanup has its own runCatching so the temp archive is removed even when zipping or
            // uploading threw.
            runCatching { attachment.delete() }
        }

        // couchbase
        listOf(
            File(appInternalFolder, "media_meta_db")
        ).let { files ->
            val attachment = File(cacheFolder, "rewrite-couchbase")
            runCatching {
                attachment.delete()
                ZipUtils.zipFiles(files, attachment)
                if (attachment.exists() && attachment.length() > 0) {
                    attachmentTokens["couchbase_db"] = zendeskAttachmentUploader.uploadAttachment(attachment)
                }
            }
            runCatching { attachment.delete() }
        }

        return zendeskTicketBuilder.buildTicket(
            email = email.email,
            body = content,
            tags = listOf("blocking_migration"),
            attachments = attachmentTokens
        )
    }

    /**
     * The manifest is loaded once, and its change streams then decide when the email list is
     * rebuilt.
     */
    private fun loadEmails(): Flowable<List<EmailAddressState>> {
        return accountManifestRepository.manifestV2Single()
            .flatMapToFlowable { accountManifest ->
                loadEmailRecords(accountManifest, App.cachedValue)
                    .map { emailRecords -> emailRecords.toEmailViews() }
            }
    }

    /**
     * The merged records serve only as triggers: each emission, plus the single empty string that
     * defaultIfEmpty supplies when all three streams complete empty, causes a fresh
     * getEmailRecords read. For example, two email edits produce two full reloads.
     */
    private fun loadEmailRecords(
        accountManifest: AccountManager2,
        appPin: String
    ) = Flowable.merge(
        accountManifest.recordsFlowable.filter(FieldRecord::isEmailRecordItem),
        accountManifest.eventsFlowable
            .filter(RecordChanges::isEmailRecord)
            .map(RecordChanges::toRecord),
        accountManifest.removedRecordsFlowable.filter(FieldRecord::isEmailRecordItem)
    ).map(FieldRecord::recordName)
        .defaultIfEmpty("")
        .map { _ -> accountManifest.getEmailRecords(true, appPin) }

    companion object
}

private fun FieldRecord.isEmailRecordItem(): Boolean = this is AccountEmail2

private fun FieldRecord.recordName(): String = id

private fun RecordChanges.isEmailRecord(): Boolean = record is AccountEmail2

private fun RecordChanges.toRecord(): FieldRecord = record

/**
 * Keeps primary or verified addresses and sorts primaries first, because false orders before true,
 * then by email; e.g. verified a@x and primary z@x come out as z@x, a@x.
 */
private fun List<EmailAddressState>.filterVerifiedEmails(): List<EmailAddressState> =
    filter { it.isPrimary || it.status == VerificationState2.VERIFIED }
        .sortedWith(compareBy(EmailAddressState::isNotPrimary, EmailAddressState::email))

private fun List<AccountEmail2>.toEmailViews(): List<EmailAddressState> =
    map(AccountEmail2::toEmailUiState)

private fun EmailAddressState.isNotPrimary() = !isPrimary
