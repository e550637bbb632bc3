package unnamed

import android.content.Context
import io.reactivex.Single
import unnamed.LockScreenView.InputValidator.ValidationResult

/**
 * Checks a new PIN or pattern before it is set: at least four digits or cells, and not the one
 * stored under [currentHash] (the PIN being changed).
 */
class PinSyncer(
    private val currentHash: String,
    private val appId: String,
    private val isChangingRealPin: Boolean
) : BaseLockScreenView.PasswordInputVerifier {

    override fun verify(context: Context, lockType: LockType2, input: String, partialEntry: Boolean): Single<ValidationResult> {
        val typeName = context.getString(lockType.string)
        if (input.length < 4) {
            val minimum = context.resources.getQuantityString(lockType.component, 4, 4)
            return Single.just(ValidationResult.fail(context.getString(StringResources.stringId20, typeName, minimum)))
        }
        if (currentHash.isNotEmpty() && CommonLoginSync.hashWithSalt(input, appId) == currentHash) {
            return Single.just(ValidationResult.fail(context.getString(LockStrings.errorNewInputIsSame, typeName)))
        }
        return Single.just(ValidationResult.success())
    }
}
