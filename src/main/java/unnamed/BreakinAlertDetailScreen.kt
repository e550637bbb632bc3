package unnamed

/** One break-in attempt, shown in full. */
data class BreakinAlertDetailScreen(val breakinAttempt: BreakinAttempt) : ScreenState()
