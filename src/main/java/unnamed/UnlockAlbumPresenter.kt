/*
 * Drives an album unlock screen. The constructor fills the view with the primary email. User
 * actions then start Rx calls through AccountApiClient on the io scheduler, and results come back
 * on the main thread to callbacks that update the view. Unlocking by account sends a lock reason,
 * while unlocking by code authenticates and, on success, clears album passwords through
 * openAlbumLockSettings. Dependencies default to app-wide singletons from App, so App must be set
 * up before construction.
 */
package unnamed

import com.getkeepsafe.core.android.api.ApiException
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.IOException
import java.util.concurrent.TimeoutException
import okhttp3.OkHttpClient
import com.google.common.base.Preconditions

class UnlockAlbumPresenter

constructor(
        view: AlbumActionsView2,
        private val accountManifest: Single<AccountManager2> = App.core().accountManifestRepository().manifestV2Single(),
        private val httpClient: OkHttpClient = App.httpClient(),
        private val analytics: AnalyticsDispatcher = App.analytics()) {

    private val view: AlbumActionsView2

    init {
        this.view = Preconditions.checkNotNull(view, "view")

        // blockingGet waits on the calling thread until the manifest Single emits, so construction
        // blocks, and an error from the Single is thrown out of the constructor.
        val emailRecords = accountManifest.blockingGet()
                .getEmailRecords(false, "",
                        AccountManager2.recordOrder)

        // Shows the first record in recordOrder order, or an empty string when there are no
        // records.
        if (emailRecords.isNotEmpty()) {
            this.view.showPrimaryEmail(emailRecords[0].email)
        } else {
            this.view.showPrimaryEmail("")
        }
        // Sharing stays off until onCodeTextChanged sees exactly four characters.
        this.view.setShareEnabled(false)
    }

    fun onCodeTextChanged(text: CharSequence) {
        // Only a length of exactly 4 enables sharing, so "1234" enables it and "123" or "12345"
        // disables it.
        view.setShareEnabled(text.length == 4)
    }

    fun unlockWithAccount() {
        // Delete stays disabled on success; only onAccountUnlockError turns it back on.
        view.setDeleteEnabled(false)
        view.showLoading()

        AccountApiClient(accountManifest, httpClient)
                .sendReason(LockReason.PHOTOS_ALBUM_UNLOCK)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = ::onAccountUnlockError, onComplete = ::onAccountUnlockDone)
    }

    fun unlockWithCode(code: String) {
        view.setRemoveEnabled(false)
        view.showSuccess()

        AccountApiClient(accountManifest, httpClient)
                .authenticateWithCode(code, LockReason.PHOTOS_ALBUM_UNLOCK)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = ::onCodeUnlockError, onComplete = ::onCodeUnlockDone)
    }

    fun logHelpClick() {
        analytics.trackEventSimple(AnalyticsEvents.viewAlbumPasswords)
    }

    fun openAlbumLockSettings() {
        // With the flag on every album password is cleared; off, the default manifest and the FAKE one have their folder passwords
        // cleared.
        if (App.instance.rewriteManager.shouldUseRewrite("AlbumLockSettings")) {
            // Writes an empty password for each album and runs all updates together through merge;
            // the first failing update ends the merge and is logged.
            App.settings.albumRepository.allAlbums.flatMapCompletable { albums -> Completable.merge(albums.map { App.settings.albumRepository.setAlbumPassword(it.id, "") }) }
                    .subscribeBy(onError = { ErrorLogger.e(it) })
        } else {
            // Emits the default manifest and the FAKE manifest into one stream, and each emitted
            // manifest has its folder passwords cleared.
            App.session.keyStore.getDefaultManifest().toFlowable()
                    .mergeWith(App.session.keyStore.getManifestAsync(ManifestId.FAKE))
                    .onBackpressureLatest()
                    .subscribeOn(SchedulerProvider.io())
                    .subscribeBy(onNext = Companion::clearFolderPasswords, onError = { ErrorLogger.e(it) })
        }
    }

    private fun onAccountUnlockError(e: Throwable) {
        val errorText =
                if (e is ApiException && e.isServerError) ResourceIds.account_server_error else ResourceIds.unknown_error
        view.showShareError(true, errorText)
        view.setDeleteEnabled(true)
    }

    private fun onAccountUnlockDone() {
        view.showShareError(false, -1)
    }

    private fun onCodeUnlockError(e: Throwable) {
        // A 400 maps to invalid_code_error and a 406 to code_not_accepted_error. Any other
        // ApiException maps to connection_error if it is a server error, else to unknown_error.
        // IOException and TimeoutException map to connection_error.
        val errorText = when (e) {
            is ApiException -> when (e.statusCode) {
                400 -> ResourceIds.invalid_code_error
                406 -> ResourceIds.code_not_accepted_error
                else -> if (e.isServerError) ResourceIds.connection_error else ResourceIds.unknown_error
            }
            is IOException, is TimeoutException -> ResourceIds.connection_error
            else -> ResourceIds.unknown_error
        }
        view.showRemoveError(true, errorText)
        // Turns remove back on after any failure so the code can be tried again.
        view.setRemoveEnabled(true)
    }

    private fun onCodeUnlockDone() {
        // Clears passwords before the error is hidden. This call returns once its subscriptions
        // are set up, not when the clearing finishes.
        openAlbumLockSettings()

        view.showRemoveError(false, -1)
    }

    companion object {
        /**
         * Clears the password of every folder record emitted by the manifest, holding the
         * manifest's lock while a change is open.
         */
        private fun clearFolderPasswords(manifest: MediaManifest) {
            // Holding the lock keeps other writers out between beginUpdate and endUpdate.
            synchronized(manifest.lock()) {
                // Opens the change that the finally block closes with endUpdate, even if iteration
                // throws.
                manifest.beginUpdate(true, 10020)
                try {
                    // blockingForEach runs inside the lock, so the lock is held until every folder
                    // record has been visited; folders with a null or empty password are left
                    // unchanged.
                    manifest.records().ofType(FolderRecord::class.java).blockingForEach { folder ->
                        if (!folder.password.isNullOrEmpty()) {
                            folder.password = ""
                        }
                    }
                } finally {
                    manifest.endUpdate(null)
                }
            }
        }
    }
}
