package unnamed

/**
 * The dialog that offers premium for free.
 */
data object FreePremiumScreen : ScreenState()
