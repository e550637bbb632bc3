package unnamed

/** The special-offer sheet; source says what opened it. */
data class ItemScreen(val source: String) : ScreenState()
