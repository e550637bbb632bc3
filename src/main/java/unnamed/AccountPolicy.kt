package unnamed

import com.galtetor.app.App
import android.content.Context
import androidx.core.content.edit
import io.reactivex.Single

class AccountPolicy {
  companion object {
    fun isAdsAllowed(accountManifest: AccountManifest): Boolean {
      return !hasFeature(AccountFeature.NO_ADS, accountManifest)
    }

    /**
     * A null or blank saved id counts as missing; blockingGet then blocks the calling thread until
     * the manifest arrives, and the result is not saved.
     */
    fun getCouchbaseOwnerId(context: Context, accountManifest: Single<AccountManager2>): String {
      val savedId: String? = sharedPreferences(context).getString("couchbase_owner_id", null)
      val resolvedSavedId: String? = if (!savedId.isNullOrBlank()) savedId else null
      return resolvedSavedId ?: accountManifest.blockingGet().profileRecord.couchbaseId2
    }

    fun recordLogin(accountManifest: AccountManifest) {
      // Every login is recorded with its time; nothing keeps a separate count of paid logins.
      saveLoginTime(App.instance, System.currentTimeMillis())
      AppPreferences2.initUpsellDowngraderTimes(App.instance)
    }

    fun getOrCreateDefaultFolder(accountManifest: AccountManifest): AccountEmail2 {
      // Returns the first existing folder; a new one is created and added only when none exist.
      val folders: List<AccountEmail2> = accountManifest.getEmailRecords(true, "", AccountManifest.recordOrder)
      if (folders.isEmpty()) {
        val defaultFolder = AccountEmail2()
        defaultFolder.regenerateId()
        accountManifest.addRecord(defaultFolder)
        return defaultFolder
      }
      return folders[0]
    }

    fun hasFeature(feature: AccountFeature, accountManifest: AccountManifest): Boolean {
      // Both the global eligibility check and the account must grant the feature.
      return AdsEligibility.getInstance().canUseFeature(feature) && accountManifest.hasFeature(feature)
    }

    /**
     * Unlike isPremiumOrNoAds, NO_ADS is not paid here, while the free and shared premium statuses
     * are.
     */
    fun isPaidPlan(accountManifest: AccountManifest): Boolean {
      return when (accountManifest.getProfileRecord().accountStatus2) {
        AccountStatus.PREMIUM, AccountStatus.PREMIUM_UNLIMITED, AccountStatus.PRO, AccountStatus.FREE_PREMIUM, AccountStatus.FREE_PRO, AccountStatus.SHARED_PREMIUM -> true
        else -> false
      }
    }

    fun hasVerifiedEmail(accountManifest: AccountManifest): Boolean {
      // A null email counts as length 0 and fails the check.
      return accountManifest.getUnsyncedRecord().localState == AccountLoginState.VERIFIED && accountManifest.getSettingsRecord().email.length > 0
    }

    fun isPremiumOrNoAds(accountManifest: AccountManifest): Boolean {
      return when (accountManifest.getProfileRecord().accountStatus2) {
        AccountStatus.PREMIUM, AccountStatus.PREMIUM_UNLIMITED, AccountStatus.PRO, AccountStatus.NO_ADS -> true
        else -> false
      }
    }

    fun canSyncAll(accountManifest: AccountManifest): Boolean {
      // Uses the manifest's own feature check, without the eligibility gate in hasFeature.
      return hasVerifiedEmail(accountManifest) && accountManifest.getSettingsRecord().isSyncEnabled && accountManifest.getSettingsRecord().isPrimarySyncEnabled && accountManifest.hasFeature(AccountFeature.SYNC) && accountManifest.getProfileRecord().getPrimarySyncLimit() > 0
    }

    fun canSyncLimited(accountManifest: AccountManifest): Boolean {
      return hasVerifiedEmail(accountManifest) && accountManifest.getSettingsRecord().isFakeSyncEnabled && accountManifest.hasFeature(AccountFeature.SYNC) && accountManifest.getProfileRecord().getFakeSyncLimit() > 0
    }

    fun canSyncManifest(manifestId: String?, accountManifest: AccountManifest): Boolean {
      return when (manifestId) {
        ManifestKind.PRIMARY.id -> canSyncAll(accountManifest)
        ManifestKind.FAKE.id -> canSyncLimited(accountManifest)
        else -> manifestId?.length ?: 0 > 0
      }
    }

    fun getLoginTime(context: Context): Long {
      return sharedPreferences(context).getLong("login_time", 0)
    }

    fun saveCouchbaseOwnerId(context: Context, couchbaseOwnerId: String?) {
      if (!couchbaseOwnerId.isNullOrBlank()) {
        sharedPreferences(context).edit {
          putString("couchbase_owner_id", couchbaseOwnerId)
        }
      }
    }

    fun saveLoginTime(context: Context, time: Long) {
      sharedPreferences(context).edit {
        putLong("login_time", time)
      }
    }
  }
}
