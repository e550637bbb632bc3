/*
 * Checks an entered lock code and returns a ValidationResult as a Single. Input that is too short
 * is rejected at once. Otherwise a salted hash is compared locally with the stored real and fake
 * passwords, when pinSyncStatus marks them as synced. Codes that are not synced go to
 * accountPinActions.verifyPin. A non-empty hash in the reply is written to passwordStorage through
 * savePin.
 */
package unnamed

import android.content.Context
import io.reactivex.Single
import retrofit2.Response
import unnamed.LockScreenView.InputValidator
import unnamed.LockScreenView.InputValidator.ValidationResult

class PinLockVerifier(
  private val appId: String,
  private val fakePinEnabled: Boolean,
  private val passwordStorage: PinPreferences2,
  var pinSyncStatus: PinSyncState = PinSyncState(),
  private val checkFakePin: Boolean = false,
  private val accountPinActions: AccountPinActions
) : BaseLockScreenView.PasswordInputVerifier {

  override fun verify(
    context: Context,
    lockType: LockType2,
    input: String,
    partialEntry: Boolean
  ): Single<ValidationResult> {
    val inputLength: Int = input.length
    if (inputLength < 4) {
      // Input under four characters gives three for PATTERN and zero for every other lock type.
      return if (lockType == LockType2.PATTERN) Single.just(ValidationResult.three) else Single.just(ValidationResult.zero)
    }

    // The server form puts a comma between characters, so 1234 becomes 1,2,3,4. verifyWithServer
    // strips the commas again before saving.
    val pinToServer = input.toList().joinToString(separator = ",")
    val hash = CommonLoginSync.hashWithSalt(input, appId)
    if (pinSyncStatus.isRealPinSynced && (hash == passwordStorage.getNewRealPassword())) {
      return Single.just(ValidationResult.secondary)
    }
    if (checkFakePin && pinSyncStatus.isFakePinSynced && (hash == passwordStorage.getNewFakePassword())) {
      return Single.just(ValidationResult.secondary)
    }
    // While typing, three is returned only if the needed stored lengths are known, the input
    // reaches the longer length and the pins are synced. The fake length is needed only when fake
    // checking is active. For example, real length 4 and fake length 6 give three at 6 characters.
    if (partialEntry && passwordStorage.getRealPinLength() != -1 && (!fakePinEnabled || !checkFakePin || passwordStorage.getFakePinLength() != -1)
      && inputLength == maxOf(passwordStorage.getRealPinLength(), passwordStorage.getFakePinLength())
      && pinSyncStatus.isRealPinSynced && (!fakePinEnabled || !checkFakePin || pinSyncStatus.isFakePinSynced)
    ) {
      return Single.just(ValidationResult.three)
    } else if (partialEntry) {
      // Any other partial entry gives zero without a server call.
      return Single.just(ValidationResult.zero)
    }

    // When neither pin is synced, type 0 is tried first, then type 1 if that reply failed and fake
    // checking is on.
    return if (!pinSyncStatus.isRealPinSynced && !pinSyncStatus.isFakePinSynced) {
      accountPinActions.verifyPin(pinToServer, lockType.id, 0)
        .flatMap { pair: Pair<Response<String>, Int> ->
          if (!pair.first.isSuccessful && checkFakePin) {
            accountPinActions.verifyPin(pinToServer, lockType.id, 1)
          } else {
            Single.just(pair)
          }
        }
        .flatMap { pair: Pair<Response<String>, Int> ->
          Single.just((pair.first.body() ?: "") to pair.second)
        }
        .flatMap { pair: Pair<String, Int> ->
          if (pair.first.isNotEmpty()) {
            // pair.second holds the type that answered, so the pin is saved under that type.
            savePin(input, pair.first, pair.second)
            Single.just(ValidationResult.secondary)
          } else {
            Single.just(ValidationResult.three)
          }
        }
    } else if (!pinSyncStatus.isRealPinSynced) {
      verifyWithServer(pinToServer, lockType.id, 0)
    } else if (checkFakePin && !pinSyncStatus.isFakePinSynced) {
      verifyWithServer(pinToServer, lockType.id, 1)
    } else {
      Single.just(ValidationResult.three)
    }
  }

  /**
   * Type 1 writes the fake slots; any other value writes the real ones.
   */
  private fun savePin(pin: String, pinHash: String, pinType: Int) {
    if (pinType == 1) {
      passwordStorage.setNewFakePassword(pin)
      passwordStorage.setLastSavedFakePinHash(pinHash)
    } else {
      passwordStorage.setNewRealPassword(pin)
      passwordStorage.setLastSavedPinHash(pinHash)
    }
  }

  private fun verifyWithServer(
    serverFormattedPin: String,
    lockTypeInt: Int,
    pinTypeInt: Int
  ): Single<ValidationResult> {
    return accountPinActions.verifyPin(serverFormattedPin, lockTypeInt, pinTypeInt).flatMap { pair: Pair<Response<String>, Int> ->
      Single.just(pair.first.body() ?: "")
    }.flatMap { hash: String ->
      if (hash.isNotEmpty()) {
        savePin(serverFormattedPin.replace(",", ""), hash, pinTypeInt)
        Single.just(ValidationResult.secondary)
      } else {
        Single.just(ValidationResult.three)
      }
    }
  }
}
