/*
 * Runs the invite join for the view. It shows loading, runs the join on the io scheduler and
 * switches back to the main thread to open the album or show the error. The subscription is added
 * to the presenter's disposables.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/** Joins the shared vault of an invite code, then opens it. */
class SharingInvitePresenter : BasePresenter<SharingInviteView>() {

    fun verifyInviteCode(inviteCode: String) {
        view?.showLoading()
        SharedVaultManager.joinVault(inviteCode)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { view?.openSharedAlbum(it.vault, SharingPrefs.findVaultName(it.vault)) },
                onError = { view?.showError(it) }
            )
            .addTo(disposables)
    }
}
