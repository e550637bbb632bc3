package unnamed

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.ViewGroup
import io.reactivex.Single

/**
 * The legacy lock screen under the name the PIN-change screen and the settings screens use: the
 * listener and verifier types they name, and the base's settings, background and first state
 * under their names.
 */
abstract class BaseLockScreenView(
    context: Context,
    containerView: ViewGroup?,
    logo: Int,
    lockScreenSettings: PinPreferences,
    theme: Theme = Theme.DEFAULT
) : LockScreenView(context, containerView, logo, lockScreenSettings, theme = theme) {

    val settings: PinPreferences
        get() = lockScreenSettings

    val backgroundTransition: TransitionDrawable
        get() = background

    /** Makes [state] current without entering it; the caller enters it. */
    fun setInitialState(state: State) {
        currentState = state
    }

    fun setLockType(lockType: LockType2) = setInputType(LockType.fromId(lockType.id) ?: LockType.PIN)

    /** A lock listener that hears entries as changed (while typing) and submitted. */
    interface LockListener : LockScreenView.LockListener {
        fun onEntryChanged(entry: String) {}

        fun onEntrySubmitted(entry: String)

        override fun onEntry(entry: String) = onEntryChanged(entry)

        override fun onFinalEntry(entry: String) = onEntrySubmitted(entry)
    }

    /**
     * A lock listener for the settings screens; each overrides the names it reacts to. Every
     * complete entry reaches onEntryComplete, onEntrySubmitted and onEntryRemoved.
     */
    interface ResultListener : LockScreenView.LockListener {
        fun onEntryAdded(entry: String) {}

        fun onEntryChanged(entry: String) {}

        fun onEntryRemoved(entry: String) {}

        fun onEntryComplete(entry: String) {}

        fun onEntrySubmitted(entry: String) {}

        override fun onBackPressed() {}

        override fun onEntry(entry: String) {
            onEntryAdded(entry)
            onEntryChanged(entry)
        }

        override fun onFinalEntry(entry: String) {
            onEntryComplete(entry)
            onEntrySubmitted(entry)
            onEntryRemoved(entry)
        }
    }

    /** An entry verifier, with [VerifyResult]'s names for its results. */
    interface PasswordInputVerifier : LockScreenView.InputValidator {
        fun validateWithDefaults(
            context: Context,
            lockType: LockType2,
            input: String,
            partialEntry: Boolean = false
        ): Single<LockScreenView.InputValidator.ValidationResult> = verify(context, lockType, input, partialEntry)

        object VerifyResult {
            val pending = LockScreenView.InputValidator.ValidationResult.cancelled()
            val primary = LockScreenView.InputValidator.ValidationResult.success()
            val incorrect = LockScreenView.InputValidator.ValidationResult.failure()
        }
    }
}
