/*
 * Presenter for the support form: it shows the account email, checks a remote-config minimum
 * version and sends a ticket. sendSupportRequest runs validation, ticket building and the HTTP
 * call in one Rx chain. Results go to handleResponse and failures to handleError. A rewrite flag
 * picks between the Zendesk builder and the composer. Dependencies default to app-wide singletons.
 * The ticket client is built at construction with a blocking read of the account manifest, while
 * both builders are lazy.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import android.widget.Toast
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.ObservableSource
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response

class SupportTicketPresenter(
    private val appContext: Context,
    private val analytics: AnalyticsDispatcher = App.appConfig,
    paymentManager: PurchaseVerifier = App.accountStore.paymentManager(),
    primaryManifestSingle: Single<MediaManifest> = App.session.mediaManifests().getManifestAsync(ManifestId.PRIMARY),
    secondaryManifestSingle: Single<MediaManifest>? = if (AppBrand.getBrand().hasStaticManifests()) App.session.mediaManifests().getManifestAsync(ManifestId.FAKE) else null,
    spaceSaver: SpaceSaver = App.syncManager,
    httpClient: OkHttpClient = App.httpClient,
    accountManifestRepository: AccountManifestLoader = App.accountStore.accountManifestRepository(),
    mediaManifestsRepository: ManifestRepository2 = App.session.mediaManifests()
) : BasePresenter<SupportTicketView>() {

    /**
     * Built eagerly; blockingGet stalls the constructing thread until the account manifest is
     * available.
     */
    private val ticketClient = ZendeskTicketClient(httpClient, App.accountStore.accountManifestRepository().accountManifest().blockingGet().createAccountAuth(), appContext, DebugFlags.current())

    /**
     * Lazy, so the composer and its manifest sources are created only when createRequest takes the
     * non-rewrite path.
     */
    private val emailBuilder by lazy {
        SupportTicketComposer(appContext, paymentManager, primaryManifestSingle, secondaryManifestSingle, spaceSaver, accountManifestRepository, mediaManifestsRepository)
    }

    private val zendeskBuilder by lazy { App.settings.supportTicketBuilder }

    override fun onViewShown() {
        super.onViewShown()
        analytics.trackEventSimple(AnalyticsEvents.helpSupportView)
    }

    override fun bindView(view: SupportTicketView) {
        super.bindView(view)
        // Blocking read on the calling thread, repeated on every bind.
        val accountManager = App.accountStore.accountManifestRepository().accountManifest().blockingGet()
        val email = AccountPolicy.getOrCreateDefaultFolder(accountManager).email
        val emailVerified = AccountPolicy.hasVerifiedEmail(accountManager)
        // The email is marked verified only when it is non-empty and the account reports a
        // verified email.
        view.showEmail(email, !TextUtils.isEmpty(email) && emailVerified)
    }

    fun checkSupportVersion() {
        val remoteConfig = App.requestConfig
        // If the flag is off or the config is missing, min-version falls back to -1, which never
        // exceeds 6930, so no dialog appears.
        if (remoteConfig.getBooleanFlag("support-version-filter", false)) {
            val config = remoteConfig.getFeatureValues("support-version-filter")
            val minVersion = config?.optInt("min-version", -1) ?: -1
            // For example, a min-version of 7000 shows the update dialog, while 6930 or lower does
            // not.
            if (6930 < minVersion) {
                currentView()?.showUpdateDialog()
            }
        }
    }

    fun sendSupportRequest(email: String, body: String) {
        // With no bound view, nothing is sent.
        val view = currentView() ?: return
        view.setLoading(true)

        // Validation runs inside the pipeline so that its exceptions reach the error handler
        Single.fromCallable { validateInput(email, body) }
                .flatMapObservable { createRequest(this, email, body, it) }
                .subscribeObservableTracked(disposables, {
                    handleResponse(this, view, it)
                }, { error ->
                    handleError(view, this, error)
                })
    }

    companion object {
        /**
         * Throws IllegalArgumentException with the message "email" or "body". handleError matches
         * those exact strings to flag a field, so both must change together. A body of 9
         * characters is rejected; 10 passes.
         */
        private fun validateInput(email: String, body: String) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                throw IllegalArgumentException("email")
            }
            if (TextUtils.isEmpty(body) || body.length < 10) {
                throw IllegalArgumentException("body")
            }
        }

        private fun createRequest(
                presenter: SupportTicketPresenter,
                email: String,
                body: String,
                unit: Unit
        ): ObservableSource<out Response<*>> {
            // The rewrite flag decides which builder produces the ticket passed to the same
            // client.
            val ticket = if (App.instance.rewriteManager.shouldUseRewrite("Zendesk ticket builder")) {
                presenter.zendeskBuilder.buildFeedbackReport(email, body, emptyMap())
            } else {
                presenter.emailBuilder.buildTicket(email, body)
            }
            return presenter.ticketClient.createTicket(ticket)
        }

        private fun handleResponse(
                presenter: SupportTicketPresenter,
                view: SupportTicketView,
                response: Response<*>
        ) {
            App.appConfig.trackEvent(AnalyticsEvents.sendSupportRequest, "code" to response.code())
            // Only 201 counts as success: it stores the sent flag, shows the toast and closes the
            // view. Any other code, even 200, shows the failure toast and keeps the form open.
            if (response.code() == 201) {
                AppPreferences2.setSupportRequestSent(presenter.appContext)
                Toast.makeText(presenter.appContext, presenter.appContext.getString(ResourceIds.support_request_sent), Toast.LENGTH_LONG).show()
                view.close()
            } else {
                Toast.makeText(presenter.appContext, presenter.appContext.getString(ResourceIds.support_request_failed), Toast.LENGTH_LONG).show()
            }
            // Loading is cleared after both branches, so the form never stays stuck.
            view.setLoading(false)
        }

        private fun handleError(
                view: SupportTicketView,
                presenter: SupportTicketPresenter,
                error: Throwable
        ) {
            view.setLoading(false)
            when {
                // Validation failures only mark the field; they are not tracked as failed
                // requests.
                error is IllegalArgumentException && error.message == "email" -> view.setEmailError(true)
                error is IllegalArgumentException && error.message == "body" -> view.setBodyError(true)
                else -> {
                    // An exception without a message is tracked with an empty string.
                    App.appConfig.trackEvent(AnalyticsEvents.sendSupportRequestFailed, "exception" to (error.message ?: ""))
                    Toast.makeText(presenter.appContext, presenter.appContext.getString(ResourceIds.support_request_failed), Toast.LENGTH_LONG).show()
                }
            }
        }

    }
}
