/*
 * Groups the inputs for upsell decisions. accountRecord defaults to the account's profile record,
 * read at construction.
 */
package unnamed

data class MainPresenterUpsellData(
        val mediaManifest: MediaManifest,
        val shouldShowPremiumExpirationUpsell: Boolean,
        val account: AccountManager2,
        val accountRecord: AccountRecord = account.getProfileRecord()
)
