/*
 * Checks an entered PIN and reports correct, incorrect or incomplete, together with the real or
 * decoy vault it opened. handleInput tries local hash checks first and answers at once with
 * Single.just. Only full entries whose PIN is not yet synced go to accountPinActions.verifyPin. A
 * server success stores the PIN and the returned hash through savePin, either directly or through
 * the companion's verifyFormattedPin. vaultTypes limits which of the real and decoy checks are
 * tried.
 */
package unnamed

import io.reactivex.Single
import kotlin.math.max

class PinVerifier(
  private val buildConfigApplicationId: String,
  private val passwordStorage: PinPreferences2,
  private var pinSyncStatus: PinSyncState,
  private val vaultTypes:List<DecoyMode>,
  private val accountPinActions:AccountPinActions
):InputEntryHandler {
    override fun handleInput(inputMethod: LockType, input: String, partialEntry:Boolean): Single<InputVerificationResult> {
        // Entries shorter than four characters are never hashed; lock types that allow incomplete
        // input report INCOMPLETE, others INCORRECT.
        if (input.length < 4) {
            return Single.just(
                if (inputMethod.isIncompleteInputAllowed) {
                    InputVerificationResult(PinOutcome.INCOMPLETE,DecoyMode.REAL)
                } else {
                    InputVerificationResult(PinOutcome.INCORRECT,DecoyMode.REAL)
                }
            )
        }
        // Server calls take the digits comma-joined, e.g. "1234" becomes "1,2,3,4".
        val formattedPin = input.toList().joinToString(",")
        val hash = CommonLoginSync.hashWithSalt(input, buildConfigApplicationId)
        // A local match needs its vault type enabled and its PIN synced; the real vault is checked
        // before the decoy.
        if (vaultTypes.contains(DecoyMode.REAL) && pinSyncStatus.isRealPinSynced && hash == passwordStorage.getNewRealPassword()) {
            return Single.just(InputVerificationResult(PinOutcome.CORRECT,DecoyMode.REAL))
        }
        if (vaultTypes.contains(DecoyMode.DECOY) && pinSyncStatus.isFakePinSynced && hash == passwordStorage.getNewFakePassword()) {
            return Single.just(InputVerificationResult(PinOutcome.CORRECT,DecoyMode.DECOY))
        }
        // A partial entry already as long as the longer stored PIN can no longer grow into a
        // match, so it is INCORRECT. E.g. with stored lengths 4 and 6, six typed characters give
        // INCORRECT and five fall through to INCOMPLETE. A needed stored length of -1 or an
        // unsynced needed PIN skips this check.
        if (partialEntry && passwordStorage.getRealPinLength() != -1 && (!vaultTypes.contains(DecoyMode.DECOY) || passwordStorage.getFakePinLength() != -1) && input.length == max(
                passwordStorage.getRealPinLength(),
                passwordStorage.getFakePinLength()
            ) && pinSyncStatus.isRealPinSynced && (!vaultTypes.contains(DecoyMode.DECOY) || pinSyncStatus.isFakePinSynced)) {
            return Single.just(InputVerificationResult(PinOutcome.INCORRECT,DecoyMode.REAL))
        }
        if (partialEntry) {
            return Single.just(InputVerificationResult(PinOutcome.INCOMPLETE,DecoyMode.REAL))
        }
        // With nothing synced, type 0 is tried first and type 1 only after an unsuccessful
        // response when decoys are enabled; a missing or empty body gives INCORRECT.
        if (!pinSyncStatus.isRealPinSynced && !pinSyncStatus.isFakePinSynced) {
            return accountPinActions.verifyPin(formattedPin,inputMethod.id ,0).flatMap { pair ->
                (if (!pair.first.isSuccessful && vaultTypes.contains(DecoyMode.DECOY)) {
                    accountPinActions.verifyPin(formattedPin,inputMethod.id ,1)
                } else {
                    Single.just(pair)
                }).flatMap { p ->
                    Single.just(
                        Pair(
                            p.first.body() ?: "",
                            p.second
                        )
                    )
                }.flatMap { pair->
                    if (pair.first.isEmpty()) {
                        Single.just(InputVerificationResult(PinOutcome.INCORRECT,DecoyMode.REAL))
                    } else {
                        savePin(input, pair.first, pair.second)
                        Single.just(InputVerificationResult(PinOutcome.CORRECT,if (pair.second == 1) DecoyMode.DECOY else DecoyMode.REAL))
                    }
                }
            }
        }
        if (!pinSyncStatus.isRealPinSynced) {
            return verifyServerPin(formattedPin, inputMethod.id, 0)
        }
        // Here the real PIN is synced but its local hash did not match, so only an unsynced decoy
        // still gets a server check.
        return if (vaultTypes.contains(DecoyMode.DECOY) && !pinSyncStatus.isFakePinSynced) {
            verifyServerPin(formattedPin,  inputMethod.id, 1)
        } else {
            Single.just(InputVerificationResult(PinOutcome.INCORRECT,DecoyMode.REAL))
        }
    }

    /**
     * Type 1 writes the decoy slots; any other value writes the real ones.
     */
    fun savePin(pin: String, pinHash: String, pinType: Int) {
        if (pinType == 1) {
            passwordStorage.setNewFakePassword(pin)
            passwordStorage.setLastSavedFakePinHash(pinHash)
        } else {
            passwordStorage.setNewRealPassword(pin)
            passwordStorage.setLastSavedPinHash(pinHash)
        }
    }



    fun verifyServerPin(
        serverFormattedPin: String,
        lockTypeInt: Int,
        pinTypeInt: Int
    ): io.reactivex.Single<InputVerificationResult> {
        return accountPinActions.verifyPin(serverFormattedPin, lockTypeInt, pinTypeInt)
            .flatMap { pair -> Single.just(pair.first.body() ?: "") }
            .flatMap { pinHash -> Single.just(PinVerifier.verifyFormattedPin(serverFormattedPin,this, pinTypeInt, pinHash)) }
    }

    companion object {
        private fun verifyFormattedPin(serverPin:String,verifier:PinVerifier, pinType: Int, pinHash: String): InputVerificationResult {
            if (pinHash.isEmpty()) {
                return InputVerificationResult(PinOutcome.INCORRECT,DecoyMode.REAL)
            }
            // Commas are stripped before saving, so "1,2,3,4" is stored as "1234".
            verifier.savePin(serverPin.replace(",", ""), pinHash, pinType)
            return InputVerificationResult(PinOutcome.CORRECT,if (pinType == 1) DecoyMode.DECOY else DecoyMode.REAL)
        }
    }

}
