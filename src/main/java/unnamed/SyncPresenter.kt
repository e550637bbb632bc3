/*
 * Drives ReaderView through a timed sequence and handles the sync choice. Each attachView starts a
 * 5-second interval that raises elapsedTicks until it reaches 4, then shows loading; because the
 * count is a field, a reattached view resumes where it stopped. onSyncClicked sets consent and
 * marks the own account record syncable on a background scheduler.
 */
package unnamed

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class SyncPresenter(
    private val accountManifestRepository: AccountManifestLoader,
    private val identityStore: IdentityStore,
    private val analytics: AnalyticsDispatcher

) : BasePresenter2<ReaderView>() {

    private var elapsedTicks: Long =0

    override fun attachView(view: ReaderView) {
        super.attachView(view)

        // The current tick count is passed as the page index, so a reattached view shows the page
        // it had reached.
        view.showPage(elapsedTicks.toInt())
        if (elapsedTicks >= 4) {
            view.showLoading()
        } else {
            view.setPageDisplayTime(5000L)
        }

        // take(4 - elapsedTicks) emits only the remaining ticks: reattaching after 3 ticks
        // schedules one more, and after 4 take(0) emits nothing.
        RxUtils2.subscribeObservableNextTracked(
            Observable.interval(5000L, TimeUnit.MILLISECONDS).take(4 - elapsedTicks),
            disposables
        ) {
            elapsedTicks += 1
            view.showEmpty()
            if (elapsedTicks >= 4) {
                view.showLoading()
            } else {
                view.setPageDisplayTime(5000L)
            }
        }
    }


    fun setSwitchChecked(checked: Boolean) {
        view?.setSwipeEnabled(checked)

    }

    @SuppressLint("CheckResult")
    fun onSyncClicked() {
        analytics.trackEventSimple(AnalyticsEvent2.alertConfirmReinstall)
        runOnScheduler(Schedulers2.background()) {
            identityStore.androidChangesConsent = true
            // An error loading the manifest is ignored and leaves the account record unchanged.
            accountManifestRepository.manifestV2Single().subscribeBy(onError = { }) { accountManifest ->
                // Once the manifest loads, mark this device's own account record as syncable.
                accountManifest.getOwnAccountRecord().syncable = true
            }
        }
        // The view closes at once, without waiting for the background work.
        view?.close()
    }

    fun openScopedStorageArticle() {

        val screen = WebViewScreen(
            WebViewConfig(
                "https://www.androidcentral.com/what-scoped-storage",
                StringRes2.scopedStorageArticle
            )
        )
        enabler.navigateTo(screen)

    }

    companion object
}
