package unnamed

/**
 * amount is stored apart from breakinAttempts and never checked against its size.
 */
class BreakinAttemptList (val breakinAttempts: Array<BreakinAttempt>?, val amount: Int) {

    /**
     *  Check whether the attempt is in the current list that we have.
     *  If there is no list yet, returns true.
     */
    fun containsAttempt(breakinAttempt: BreakinAttempt) = breakinAttempts?.contains(breakinAttempt) ?: true
}
