package unnamed

/**
 * A job whose failure of a child does not cancel it.
 */
class SupervisorJob(parent: Job?) : JobBase(parent) {
    /**
     * Declining the child's cancellation leaves this job and its other children active.
     */
    override fun childCancelled(cause: Throwable): Boolean = false
}
