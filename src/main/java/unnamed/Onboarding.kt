package unnamed

import androidx.annotation.IdRes
import androidx.annotation.StringRes

/** A tutorial as OnboardingOverlay shows it. */
object Onboarding {
    /** A title and a description. */
    data class Text(@StringRes val title: Int, @StringRes val description: Int)

    /**
     * One step: it points at the views [targets] with [text]; [onAction] runs when the user taps
     * a target, [onDismiss] when they tap anywhere else.
     */
    class Step(
        val name: String,
        @IdRes val targets: List<Int>,
        val text: Text,
        val onAction: () -> Unit,
        val onDismiss: () -> Unit
    )
}
