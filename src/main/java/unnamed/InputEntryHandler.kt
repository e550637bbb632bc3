/*
 * Checks an entry for a lock type, possibly partial, returning a Single result.
 */
package unnamed

import io.reactivex.Single

interface InputEntryHandler {
    fun handleInput(
        inputMethod: LockType,
        input: String,
        partialEntry: Boolean
    ): Single<InputVerificationResult>
}
