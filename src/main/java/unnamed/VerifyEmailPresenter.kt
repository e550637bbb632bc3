/*
 * On attach it shows the account's current email. onEmailChanged enables the submit switch only
 * for a trimmed string matching Android's email pattern. submitEmail runs one of three account
 * calls on the io scheduler, shows the sent state on success and re-enables the switch on error.
 */
package unnamed

import android.util.Patterns
import com.galtetor.app.App
import io.reactivex.Single

/**
 * The verify-email interstitial: shows the account's email and sends its verification link again.
 * A corrected address replaces the old one first.
 */
class VerifyEmailPresenter(
    private val accountManifest: Single<AccountManager2> = App.accountStore.accountManifests.manifest(),
    private val analytics: AnalyticsDispatcher = App.appConfig
) : BasePresenter<EmailSettingsView>() {

    override fun attachView(view: EmailSettingsView) {
        super.attachView(view)
        accountManifest.subscribeSingleTracked(disposables) { view.showEmailAddress(it.settingsRecord.email) }
    }

    fun onEmailChanged(email: String) {
        view?.setSwitchEnabled(Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches())
    }

    fun submitEmail(email: String, source: String) {
        analytics.trackEvent(AnalyticsEvents.verifyEmailBlockTap, "source" to source)
        val address = email.trim()
        accountManifest.map { manifest ->
            val current = manifest.settingsRecord.email
            val record = manifest.findRecordByEmail(address)
            // Order matters here. An address that already has a record restarts that record's
            // verification. Otherwise an account that has an email changes it to the new address,
            // and one with none registers the address.
            when {
                record != null -> record.tryStartVerification(App.cachedValue)
                current.isNotEmpty() -> manifest.changeEmail(current, address, App.cachedValue)
                else -> manifest.registerAccount(address, App.cachedValue)
            }
        }.subscribeOn(SchedulerProvider.io()).subscribeSingleTrackedWithCallbacks(disposables,
            onSuccess = { view?.showEmailSent() },
            onError = { view?.setSwitchEnabled(true) })
    }
}
