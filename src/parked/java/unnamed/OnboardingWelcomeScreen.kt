package unnamed

/**
 * The entrance animation plays by default unless the caller turns it off.
 */
data class PvScreenOnboardingWelcome(val shouldAnimateEntrance: Boolean = true) : ScreenState()
