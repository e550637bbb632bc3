/*
 * Shows how many trial days remain once the account manifest arrives, and otherwise closes the
 * dialog. attachView subscribes to the manifest Single, tracking it in disposables. Only a
 * FREE_PREMIUM account with a positive day count shows it; 3 shows 3, while 0 or null closes.
 */
package unnamed

import io.reactivex.Single

class TrialExpiryPresenter(private val accountManifestSingle: Single<AccountManifest>) : BasePresenter<TrialExpiryPromptDialog>() {

    override fun attachView(view: TrialExpiryPromptDialog) {
        super.attachView(view)

        subscribeSingleTracked(accountManifestSingle, disposables, function = { manifest ->
            val profileRecord = manifest.profileRecord
            val isTrial = profileRecord.getAccountStatus() == AccountStatus.FREE_PREMIUM
            val days = profileRecord.getDaysUntilPremiumExpiration()
            if (isTrial && days != null && days > 0) {
                view.showDaysLeft(days.toInt())
            } else {
                view.close()
            }
        })
    }

    fun dismissView() {
        view?.close()
    }
}
