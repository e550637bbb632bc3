/*
 * Holds at most one collector index at a time. accepts claims the index only when none is pending.
 * createTasks clears the claim and the waiter, then returns the resumables that releasing that
 * index produces.
 */
package unnamed

class SlotSubscriber : FlowHandler<IndexedFlow<*>>() {

    @JvmField
    var waiter: Resumable<Unit>? = null

    @JvmField
    var pendingIndex = -1L

    override fun accepts(flow: IndexedFlow<*>): Boolean {
        if (pendingIndex >= 0) return false

        pendingIndex = flow.nextCollectorIndex()
        return true
    }

    override fun createTasks(flow: IndexedFlow<*>): Array<Resumable<Unit>> {
        val idx = pendingIndex
        pendingIndex = -1L
        waiter = null

        return flow.releaseCollectorIndex(idx)
    }

}
