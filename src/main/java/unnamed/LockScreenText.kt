package unnamed

/** A lock-screen message, worded for the lock type and vault it is shown for. */
data class LockScreenText(val message: PinMessage, val lockType: LockType?, val decoyMode: DecoyMode)
