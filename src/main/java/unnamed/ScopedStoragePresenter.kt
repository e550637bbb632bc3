/*
 * Presenter for the storage consent screen: the checkbox enables continue, and continuing logs an
 * analytics event, tells the migration manager, sets the consent flag in the identity store and
 * the account record, and closes the view.
 */
package unnamed

import android.annotation.SuppressLint
import io.reactivex.rxkotlin.subscribeBy

class ScopedStoragePresenter(
    val accountManifestRepository: AccountManifestLoader,
    val migrationManager: ScopedStorageMigrationManager,
    val identityStore: IdentityStore,
    val analytics: AnalyticsDispatcher
) : BasePresenter<WebBrowserView>() {

    fun setChecked(checked: Boolean) {
        view?.setContinueEnabled(checked)
    }

    @SuppressLint("CheckResult")
    fun onContinue() {
        analytics.trackEventSimple(AnalyticsEvents.alertConfirmLegacyReinstall)
        migrationManager.onConsentAcknowledged()
        // The flags are set on the background scheduler; the close() below does not wait for them.
        runOnScheduler(SchedulerProvider.background()) {
            identityStore.androidChangesConsent = true
            accountManifestRepository.accountManifest().subscribeBy { accountManifest ->
                accountManifest.getOwnAccountRecord().androidChangesConsent = true
            }
        }
        view?.close()
    }

    fun openScopedStorageInfo() {
        // Opens an external article on scoped storage in the view.
        view?.openUrl("https://www.androidcentral.com/what-scoped-storage")
    }

    companion object
}
