/*
 * Drives the fake PIN settings view. Construction blocks on the account manifest, then sends the
 * view the fake PIN flag, the lock type, whether the backup feature is shown, the backup setting
 * and the Wi-Fi-only status. The fake PIN switch and the backup switch change state only inside
 * UpgradeDialogLauncher callbacks for their features. setFakePin saves the entry through
 * commonLogin on a background scheduler, and onViewFakePinClick clears it. Both end in
 * showFakePinRow.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * The legacy fake PIN screen: the fake PIN switch (behind the FAKE_PIN upgrade), setting the fake
 * PIN on the account, and the fake vault's backup (FAKE_PIN_SYNC) with its Wi-Fi-only option.
 */
class FakePinSettingsPresenter(
    private val activity: PrivateActivity,
    private val view: SyncSettingsView,
    private val lockScreenSettings: PinPreferences = App.eventLogger,
    private val passwordStorage: PinPreferences2 = App.morpheusConfig,
    private val commonLogin: CommonLoginSync = App.apiClient,
    private val accountManifest: Single<AccountManager2> = App.accountStore.accountManifests.manifest(),
    private val networkMonitor: BackupNetworkMonitor = App.accountStore.backupNetworkMonitor()
) {
    /**
     * Holds the fake PIN save that setFakePin starts; onPause disposes it so no result callback
     * reaches the view afterwards.
     */
    private var subscription: Disposable? = null

    init {
        // blockingGet waits on the calling thread until the manifest Single emits, and rethrows
        // its error, so construction fails with it.
        val account = accountManifest.blockingGet()
        view.setStatus(lockScreenSettings.isFakePin)
        view.showSyncType(lockScreenSettings.lockType)
        view.setVisible(account.hasFeature(PremiumFeature2.FAKE_PIN_SYNC))
        view.setSyncEnabled(account.settingsRecord.isFakeSyncEnabled)
        view.setWifiOnlyEnabled(networkMonitor.status.secondaryCloudWifiOnly)
        showFakePinRow()
    }

    fun onPause() {
        subscription?.dispose()
    }

    fun toggleFeature() {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.FAKE_PIN) {
            // Runs only if the launcher invokes this callback; the flag is flipped first, and the
            // view then gets the stored value.
            lockScreenSettings.isFakePin = !lockScreenSettings.isFakePin
            view.setStatus(lockScreenSettings.isFakePin)
        }
    }

    /** A fake PIN equal to the real one is refused; otherwise the account stores it first. */
    fun setFakePin(entry: String) {
        if (CommonLoginSync.hashWithSalt(entry, "com.getkeepsafe.morpheus") == passwordStorage.getNewRealPassword()) {
            view.showSyncDone()
            return
        }
        // When fromId finds no lock type for the id it returns null, and the save falls back to
        // PIN.
        subscription = commonLogin.saveFakePin(entry, LockType.fromId(lockScreenSettings.lockType.id) ?: LockType.PIN)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { view.hideProgress() },
                onSuccess = {
                    if (it.isSuccessful) {
                        // The fake password is stored locally only after the response is
                        // successful. An unsuccessful response only refreshes the view, and an
                        // error only hides progress, so local state stays as it was.
                        passwordStorage.setNewFakePassword(entry)
                        lockScreenSettings.isFakePin = true
                        activity.showSyncStarted()
                        view.setStatus(true)
                        showFakePinRow()
                    } else {
                        view.refresh()
                    }
                })
    }

    /** Removes the fake PIN: its entry no longer opens the fake vault. */
    fun onViewFakePinClick() {
        // showFakePinRow treats an empty stored fake password as no fake PIN.
        passwordStorage.setNewFakePassword("")
        lockScreenSettings.isFakePin = false
        view.setStatus(false)
        showFakePinRow()
    }

    fun setBackupEnabled(enabled: Boolean) {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.FAKE_PIN_SYNC) {
            accountManifest.blockingGet().settingsRecord.isFakeSyncEnabled = enabled
            view.setSyncEnabled(enabled)
        }
    }

    fun setWifiOnly(wifiOnly: Boolean) {
        networkMonitor.setSecondaryBackupOnWifi(wifiOnly)
        view.setWifiOnly(wifiOnly)
    }

    private fun showFakePinRow() {
        // The row state follows only whether a fake password is stored, not the isFakePin flag.
        if (passwordStorage.getNewFakePassword().isNotEmpty()) view.showSyncError() else view.showIdle()
    }
}
