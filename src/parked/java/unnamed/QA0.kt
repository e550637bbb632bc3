package unnamed

/**
 * Joins kA0, TA0 and VA0 and adds B, which returns a qA0.
 */
interface QA0 : kA0, TA0, VA0 {
    fun B(): qA0
}
