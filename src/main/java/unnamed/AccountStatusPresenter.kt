/*
 * Reads the account once, blocking, when a view is bound. It then pushes the email status, the
 * name and one tier-dependent call to the view. A free-premium account with days left gets its
 * remaining trial days; every other case gets one of three navigation callbacks chosen by tier.
 */
package unnamed

import io.reactivex.Single

class AccountStatusPresenter constructor(
        private val accountManifest: Single<AccountManager2>
) : BasePresenter<SignupListener>() {
    override fun bindView(view: SignupListener) {
        super.bindView(view)
        // blockingGet holds the calling thread until the Single emits, and rethrows its error if
        // it fails.
        val accountManager = accountManifest.blockingGet()
        val profileRecord = accountManager.profileRecord
        val defaultFolder = AccountPolicy.getOrCreateDefaultFolder(accountManager)
        view.onEmailStatusChanged(defaultFolder.email, defaultFolder.isVerified)
        view.onNameEntered(
                accountManager.settingsRecord.name, profileRecord.trackingId2
        )
        val daysUntilPremiumExpiration = profileRecord.daysUntilPremiumExpiration
        val accountStatus = profileRecord.accountStatus2
        // Example: FREE_PREMIUM with 5 days reports 5. FREE_PREMIUM with 0 or null days falls
        // through to the when and calls onCancel.
        if (accountStatus == AccountTier.FREE_PREMIUM && daysUntilPremiumExpiration != null &&
                daysUntilPremiumExpiration > 0
        ) {
            view.onTrialDaysRemaining(daysUntilPremiumExpiration.toInt())
        } else {
            when (accountStatus) {
                AccountTier.BASIC, AccountTier.NO_ADS -> view.onBack()
                AccountTier.PRO, AccountTier.FREE_PRO ->
                    view.onContinue()
                AccountTier.INVITATION, AccountTier.PREMIUM, AccountTier.PREMIUM_UNLIMITED,
                AccountTier.FREE_PREMIUM, AccountTier.SHARED_PREMIUM ->
                    view.onCancel()
            }
        }
    }

}
