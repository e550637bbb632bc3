package unnamed

import android.content.Context
import io.reactivex.Single

/** What the account may do and which install it is, as the migration and key code ask it. */
object Entitlements {
    /** An account with a verified email is logged in. */
    fun isLoggedIn(accountManifest: AccountManifest): Boolean = AccountPolicy.hasVerifiedEmail(accountManifest)

    /** The primary vault's sync (private cloud backup) is on and allowed. */
    fun isSyncEnabled(accountManifest: AccountManifest): Boolean = AccountPolicy.canSyncAll(accountManifest)

    /** This installation's application id in the account; blocks until the account loads. */
    fun resolveAppId(context: Context, accountManifest: Single<AccountManifest>): String =
        accountManifest.blockingGet().unsyncedRecord.applicationId

    /** When the app was first installed on this device, in milliseconds. */
    fun getInstallTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
