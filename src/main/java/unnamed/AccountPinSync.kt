/*
 * Checks whether the device's real and decoy PINs match the hashes stored on the account, and
 * saves new PINs through the login sync layer. observeSyncStatus compares the server hash maps
 * with locally kept hashes and history, and may reset the local lock type as it does so. setPin
 * routes to setDecoyPin or updatePin. Both send the entry to the server first and change local
 * storage only on a successful response; a 409 or any other failure becomes an error of the
 * returned Completable.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.core.rewrite.redesign.PinStartsWithOtherException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class AccountPinSync(
    private val commonLogin: CommonLoginSync,
    private val passwordStorage: PinPreferences2,
    private val legacyPasswordStorage: PasswordStore,
    private val lockScreenSettings: LockPreferences,
    private val accountPinActions: AccountPinActions,
    private val accountManifest: Single<AccountManager2>
) {
    /**
     * The real PIN counts as synced when the last saved hash or any history hash is among the
     * server values. For example, server {0L: "a"} with history {"b"} and last saved "c" is not
     * synced, and because key 0L exists the lock type becomes PIN.
     */
    fun observeSyncStatus(): Single<PinSyncState> = accountManifest.flatMap { manifest ->
        val status = PinSyncState()
        val settings = manifest.settingsRecord

        // With no server hashes this block is skipped, so the flag keeps PinSyncState's initial
        // value and the lock type is left alone.
        if (!settings.pinHashes().isEmpty()) {
            val existingPins = settings.pinHashes().values.toSet()
            val pinSynced = passwordStorage.getPinHistory().intersect(existingPins).isEmpty().not()

            status.isRealPinSynced =
                settings.pinHashes().values.contains(passwordStorage.getLastSavedPinHash()) || pinSynced

            if (!status.isRealPinSynced) {
                // Local lock type is rewritten from the server map: key 0L means PIN, and a map
                // without it means PATTERN.
                lockScreenSettings.lockType = when {
                    settings.pinHashes().containsKey(0L) -> LockType.PIN
                    else -> LockType.PATTERN
                }
            }
        }

        if (!settings.fakePinHashes().isEmpty()) {
            if (manifest.hasFeature(PremiumFeature2.FAKE_PIN) && lockScreenSettings.isFakePin) {
                lockScreenSettings.isFakePin = true
            }

            val existingPins = settings.fakePinHashes().values.toSet()
            val pinSynced = passwordStorage.getFakePinHistory().intersect(existingPins).isEmpty().not()

            status.isFakePinSynced =
                settings.fakePinHashes().values.contains(passwordStorage.getLastSavedFakePinHash()) || pinSynced
        }

        Single.just(status)
    }

    /**
     * Gives the verifier the same salt string that isPasswordForVault hashes with, along with the
     * storage and the given sync state.
     */
    fun createMorpheusSync(vaultTypes: List<DecoyMode>, pinSyncStatus: PinSyncState): PinVerifier {
        return PinVerifier(
            "com.getkeepsafe.morpheus",
            passwordStorage,
            pinSyncStatus,
            vaultTypes,
            accountPinActions
        )
    }

    /**
     * Salts and hashes the input, then compares it with the stored decoy value for DECOY and the
     * stored real value for every other mode; returns true only on exact equality.
     */
    fun isPasswordForVault(input: String, vaultType: DecoyMode): Boolean {
        val stringHash = CommonLoginSync.hashWithSalt(input, "com.getkeepsafe.morpheus")

        val knownHash = when (vaultType) {
            DecoyMode.DECOY -> passwordStorage.getNewFakePassword()
            else -> passwordStorage.getNewRealPassword()
        }

        return stringHash == knownHash
    }

    fun hasPin(): Boolean {
        return passwordStorage.getLastSavedPinHash().isNotEmpty()
    }

    fun setDecoyPin(entry: String, inputMethod: LockType): Completable {
        // Round-trips through LockType2 ids, so anything other than PATTERN is saved as PIN, and
        // an id with no match also falls back to PIN.
        val lockType = when (inputMethod) {
            LockType.PATTERN -> LockType2.PATTERN
            else -> LockType2.PIN
        }

        return commonLogin
            .saveFakePin(entry, LockType.fromId(lockType.id) ?: LockType.PIN)
            .map {
                // A 409 becomes PinStartsWithOtherException and any other failed status an
                // IllegalStateException carrying the code; both surface as the Completable's
                // error.
                when {
                    it.isSuccessful -> {
                        legacyPasswordStorage.saveFakePassword("")
                        passwordStorage.setNewFakePassword(entry)
                    }
                    it.code() == 409 -> throw PinStartsWithOtherException()
                    else -> throw IllegalStateException(it.code().toString())
                }
            }
            .ignoreElement()
    }

    fun setPin(entry: String, inputMethod: LockType, vaultType: DecoyMode): Completable {
        return if (vaultType == DecoyMode.DECOY) {
            setDecoyPin(entry, inputMethod)
        } else {
            updatePin(entry, inputMethod)
        }
    }

    fun updatePin(entry: String, inputMethod: LockType, isReset: Boolean = false): Completable {
        val lockType = when (inputMethod) {
            LockType.PATTERN -> LockType2.PATTERN
            else -> LockType2.PIN
        }

        // Saves on the IO scheduler, and the success handler then runs on the main thread.
        return commonLogin
            .saveRealPin(entry, LockType.fromId(lockType.id) ?: LockType.PIN)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                when {
                    it.isSuccessful -> {
                        legacyPasswordStorage.savePassword("")
                        App.updateCachedValue(entry)

                        // A reset or a switch between PIN and pattern discards the decoy: fake-PIN
                        // mode is turned off and both decoy stores are cleared.
                        if (isReset || lockScreenSettings.lockType != inputMethod) {
                            if (lockScreenSettings.isFakePin) {
                                lockScreenSettings.isFakePin = false
                            }

                            legacyPasswordStorage.saveFakePassword(null)
                            passwordStorage.setNewFakePassword("")
                        }

                        // The lock type is written after the check above, so that check still
                        // compares against the previous value.
                        lockScreenSettings.lockType = inputMethod
                        passwordStorage.setNewRealPassword(entry)
                    }
                    it.code() == 409 -> throw PinStartsWithOtherException()
                    else -> throw IllegalStateException(it.code().toString())
                }
            }
            .ignoreElement()
    }

    companion object
}
