/*
 * Moves lock credentials from a legacy PasswordStore into newer storage, in three independent
 * entry points. migrateToCommonLogin sends the PIN, and the fake PIN if that option is on, to
 * CommonLogin on the io scheduler. Each legacy value is cleared only after a successful response,
 * and errors are dropped. migratePasswordStorage copies legacy passwords into PinPreferences2 when
 * the new slots are empty. migratePatternPasswords converts pattern passwords only once, guarded
 * by a flag in LocalManifestStore.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.LockPatternView
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response

class LockSettingsMigration {
    companion object {

        @SuppressLint("CheckResult")
        fun migrateToCommonLogin(pin: String,
                                 lockScreenSettings: LockScreenSettings2,
                                 legacyPasswordStorage: PasswordStore,
                                 settingsRecord: SettingsRecord,
                                 commonLogin: CommonLogin) {
            // Puts a comma between characters, so "1234" becomes "1,2,3,4".
            val s = pin.toList().joinToString(",")
            // The real PIN is sent only when settingsRecord has no PIN hashes yet.
            if (settingsRecord.pinHashes().isEmpty()) {
                // The lock type falls back to PIN when fromId returns null. The subscription is
                // not kept, which is why CheckResult is suppressed, so the request cannot be
                // cancelled from here.
                commonLogin.saveRealPin(s, LockType.fromId(lockScreenSettings.lockType.id) ?: LockType.PIN)
                        .subscribeOn(Schedulers2.io())
                        .subscribeBy(onError = { ignoreError(it) }, onSuccess = { clearLegacyPassword(legacyPasswordStorage, it) })
            }

            // Unlike the real PIN, the fake password is sent as loaded, without comma joining.
            if (settingsRecord.fakePinHashes().isEmpty() && lockScreenSettings.isFakePin) {
                // loadFakePassword is read twice, and this null check is what guards the !! on the
                // second read.
                if (legacyPasswordStorage.loadFakePassword() != null) {
                    commonLogin.saveFakePin(legacyPasswordStorage.loadFakePassword()!!, LockType.fromId(lockScreenSettings.lockType.id) ?: LockType.PIN)
                            .subscribeOn(Schedulers2.io())
                            .subscribeBy(onError = { ignoreFakeError(it) }, onSuccess = { clearLegacyFakePassword(legacyPasswordStorage, it) })
                }
            }
        }

        /**
         * For a Retrofit Response, isSuccessful means a 2xx status; any other status leaves the
         * legacy password in place.
         */
        private fun clearLegacyPassword(lk: PasswordStore, it: Response<*>) {
            if (it.isSuccessful) {
                lk.savePassword("")
            }
        }

        private fun clearLegacyFakePassword(lk: PasswordStore, it: Response<*>) {
            // Like the real password, the fake password is cleared only on a successful response.
            if (it.isSuccessful) {
                lk.saveFakePassword("")
            }
        }

        private fun ignoreError(it: Throwable) {
            // Errors are ignored.
        }

        private fun ignoreFakeError(it: Throwable) {
            // Errors are ignored.
        }

        fun migratePasswordStorage(passwordStorage: PinPreferences2, legacyPasswordStorage: PasswordStore) {
            // Copy legacy passwords into the new storage where it has none yet.
            if (legacyPasswordStorage.getPassword().isNotEmpty() && passwordStorage.getNewRealPassword().isNullOrEmpty()) {
                passwordStorage.setNewRealPassword(legacyPasswordStorage.getPassword())
            }
            // The fake password must be non-blank, not just non-empty, before it is copied.
            if (legacyPasswordStorage.loadFakePassword()?.isNotBlank() == true && passwordStorage.getNewFakePassword().isNullOrEmpty()) {
                passwordStorage.setNewFakePassword(legacyPasswordStorage.loadFakePassword()!!)
            }
        }

        fun migratePatternPasswords(context: Context, passwordStorage: PinPreferences2, legacyPasswordStorage: PasswordStore, lockScreenSettings: LockScreenSettings2) {
            val manifestStore = LocalManifestStore(context)
            // Once the flag is set this returns at once, so the conversion below runs at most once
            // per manifest store.
            if (manifestStore.isPasswordMigrationDone()) {
                return
            }

            // For non-pattern lock types nothing is converted, but the done flag is still set at
            // the end.
            if (lockScreenSettings.lockType == LockType2.PATTERN) {
                val pwd = legacyPasswordStorage.getPassword()
                if (pwd.isNotEmpty()) {
                    try {
                        val s = LockPatternView.oldStringFormatToCommonLoginString(pwd)
                        // The converter returns a comma-separated string, and the commas are
                        // removed before it is stored.
                        passwordStorage.setNewRealPassword(s.replace(",", ""))
                        // Runs only if conversion and storing did not throw, so on failure the
                        // legacy password is kept.
                        legacyPasswordStorage.savePassword("")
                    } catch (ex: IllegalArgumentException) {
                        // Logs only when at least one logger is registered; otherwise the failure
                        // is silent.
                        if (Logger2.loggerCount() > 0) {
                            Logger2.logError(ex, "Error migrating password. This would only happen if the default charset changed in between app usage")
                        }
                    }
                }

                val fakePwd = legacyPasswordStorage.loadFakePassword()
                if (fakePwd != null && fakePwd.isNotEmpty()) {
                    try {
                        val f = LockPatternView.oldStringFormatToCommonLoginString(fakePwd)
                        passwordStorage.setNewFakePassword(f.replace(",", ""))
                        legacyPasswordStorage.saveFakePassword("")
                    } catch (ex: IllegalArgumentException) {
                        if (Logger2.loggerCount() > 0) {
                            Logger2.logError(ex, "Error migrating fake password. This would only happen if the default charset changed in between app usage")
                        }
                    }
                }
            }

            // Set even when a conversion threw, so a failed password is not retried by this
            // method.
            manifestStore.setPasswordMigrationDone(true)
        }
    }
}
