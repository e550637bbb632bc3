/*
 * Drives a dialog for reporting shared album content to Zendesk. The presenter keeps the user's
 * trimmed message, so the message survives view re-attachment and sets both cancelability and the
 * hint counter. submit checks connectivity, fetches the primary email, builds a ticket from the
 * email together with the fixed content, album and reason, and posts it. Each result is sent to
 * analytics and then either updates the view or, when no view is attached, shows a toast.
 */
package unnamed

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import java.net.HttpURLConnection
import java.net.UnknownHostException

class SupportTicketPresenter2(
    private val contentId: String,
    private val contentType: ZendeskTopic,
    private val albumId: String,
    private val reason: String,
    private val context: Context,
    private val accountManager: EmailVerificationManager,
    private val connectivity: ConnectivityObserver,
    private val feedback: ToastHelper,
    private val zendesk: ZendeskTicketClient,
    private val zendeskTicketBuilder: SupportTicketBuilder,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<DialogView>() {

    /**
     * Holds the latest trimmed message. It is replayed to each newly attached view and read when
     * the ticket is built.
     */
    private var message: CharSequence = ""

    override fun attachView(view: DialogView) {
        super.attachView(view)
        view.showMessage(message)
    }

    fun onCancelClicked() {
        view?.dismiss()
    }

    fun onMessageChanged(message: CharSequence) {
        this.message = message.trim()

        val length = this.message.length
        // The message needs at least 10 characters
        view?.setCancelable(length >= 10)
        // The hint shows the character count capped at 10. For example, 4 typed characters show 4
        // of 10, and 25 characters show 10 of 10.
        view?.setHint(context.getHtmlString(
            R.string.reportcontent_message_hint,
            minOf(length, 10),
            10
        ))
    }

    fun updateSubmitState(hasMessage: Boolean) {
        if (hasMessage) view?.showLoading() else view?.dismiss()
    }

    fun submit() {
        if (!connectivity.isConnected()) {
            view?.dismissDialog()
            return
        }

        view?.setBusy(true)

        // The ticket is built lazily inside fromCallable, so it uses the message as it stands when
        // the email arrives.
        accountManager
            .getPrimaryEmail()
            .flatMap { email -> createTicket(email) }
            .flatMapObservable { ticket -> submitTicket(ticket) }
            .subscribeObservableWithErrorHandler(::handleSubmitResponse, ::handleSubmitError)
    }

    private fun handleSubmitResponse(response: Response<*>) {
        view?.setBusy(false)
        // Only HTTP 201 Created counts as success. Any other code, including 200, is logged as a
        // failure together with that code.
        if (response.code() == HttpURLConnection.HTTP_CREATED) {
            analytics.dispatchEvent(
                AnalyticsEvents.sharedAlbumReport,
                mapOf(
                    contentType.analyticsProperty to contentId,
                    "album id" to albumId,
                    "reason" to reason
                )
            )
            if (view != null) view?.dismiss(1015)
            else feedback.showToast(R.string.reportcontent_success)
        } else {
            analytics.trackEvent(AnalyticsEvents.sharedAlbumReportFailed, "code" to response.code())
            if (view != null) view?.showContent()
            else feedback.showToast(R.string.reportcontent_failure)
        }
    }

    private fun handleSubmitError(error: Throwable) {
        view?.setBusy(false)
        analytics.trackEvent(AnalyticsEvents.sharedAlbumReportFailed, "exception" to (error.message.orEmpty()))
        // An unresolved host is treated as having no network, which matches the early exit in
        // submit.
        if (error is UnknownHostException) {
            if (view != null) view!!.dismissDialog()
            else feedback.showToast(R.string.default_message_nonetwork)
        } else {
            if (view != null) view?.showContent()
            else feedback.showToast(R.string.reportcontent_failure)
        }
    }

    private fun createTicket(email: EmailAddressState): Single<ZendeskTicketClient.Ticket> {
        return Single.fromCallable {
            zendeskTicketBuilder.buildSharedContentReport(
                email.email,
                SharedContent(contentId, albumId, contentType),
                reason,
                message.toString()
            )
        }
    }

    private fun submitTicket(ticket: ZendeskTicketClient.Ticket): Observable<Response<Void>> {
        return zendesk.createTicket(ticket)
    }
}
