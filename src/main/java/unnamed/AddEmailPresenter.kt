/*
 * Presenter for a screen that adds a new email address or replaces existingEmail, then marks the
 * result verified. onSubmitEmail checks the input, calls addEmail or replaceEmail, logs an
 * analytics event and passes the returned state to sendVerification. sendVerification records
 * pendingEmail before asking for VERIFIED status and clears it once that completes. Because
 * pendingEmail outlives the view, attachView uses it to tell a fresh screen from a flow that was
 * interrupted, and resumes the latter.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.rewrite.redesign.extensions.isValidEmail
import com.galtetor.core.rewrite.redesign.EmailAlreadyInUseException
import io.reactivex.Single

class AddEmailPresenter(
    private val existingEmail: String?,
    private val accountManager: EmailVerificationManager,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<ShareInviteView>() {

    /**
     * Non-null only between the start and completion of sendVerification's status update;
     * attachView treats non-null as an unfinished flow to resume.
     */
    private var pendingEmail: String? = null

    override fun attachView(view: ShareInviteView) {
        super.attachView(view)

        // With nothing pending, set up a blank form; editing mode is on only when an existing
        // address was passed in.
        if (pendingEmail == null) {
            view.setSendEnabled(false)
            view.showInvite()
            view.setEditingMode(existingEmail != null)
            view.setEmailAddress(existingEmail)
        } else {
            val email = pendingEmail
            if (email != null) {
                // Re-read the pending address: if already verified, jump to the sent screen;
                // otherwise rerun the verification step; on error show a failed result.
                subscribeSingleTrackedWithError(accountManager.getEmailAccount(email), disposables, { emailAddressState ->
                    if (emailAddressState.status == VerificationState2.VERIFIED) {
                        view.showEmailAddress(email)
                        view.showInviteSent()
                    } else {
                        sendVerification(emailAddressState)
                    }
                }, { view.showResult(false) })
            }
        }
    }

    private fun sendVerification(emailAddressState: EmailAddressState) {
        // Stored before the request, so a view re-attached mid-request resumes this address.
        pendingEmail = emailAddressState.email
        view?.showEmailAddress(emailAddressState.email)
        val verify = accountManager.updateEmailStatus(emailAddressState.email,
            VerificationState2.VERIFIED)
        subscribeCompletableTracked(verify, disposables, onComplete = {
            pendingEmail = null
            view?.showInviteSent()
        })
    }

    fun showLoading() {
        view?.showResult(true)
    }

    fun onEmailChanged(email: String) {
        view?.setSendEnabled(email.isValidEmail)
    }

    fun onSubmitEmail(email: String) {
        // Invalid input goes to onSendClicked; valid input disables send until the outcome is
        // known.
        if (!email.isValidEmail) {
            view?.onSendClicked()
        } else {
            view?.setSendEnabled(false)
            view?.showProgress()

            if (!email.isBlank()) {
                val submit: Single<EmailAddressState>
                // With an existing address the new one replaces it, and the analytics event below
                // is the edit event to match.
                submit = if (existingEmail != null) {
                    accountManager.replaceEmail(existingEmail, email)
                } else {
                    accountManager.addEmail(email)
                }
                val action = if (existingEmail != null) AnalyticsEvents.multiEmailEdit else AnalyticsEvents.multiEmailAdd
                subscribeSingleTrackedWithError(submit, disposables, { emailAddressState ->
                    analytics.trackEventSimple(action)
                    sendVerification(emailAddressState)
                }, { throwable ->
                    if (throwable is EmailAlreadyInUseException) {
                        view?.showError()
                    } else {
                        view?.dismiss()
                    }
                    view?.setSendEnabled(true)
                })
            } else {
                view?.onSendClicked()
                view?.setSendEnabled(true)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun resendVerification() {
        // Acts only while an address is pending, and the completion is ignored.
        val email = pendingEmail
        if (email != null) {
            accountManager.removeEmail(email).subscribeCompletable {}
        }
    }
}
