/*
 * Base for nodes of a doubly linked list that is changed lock-free through field updaters on _next
 * and _prev. A node's next slot holds the following node or a closed marker, and the next property
 * reports that marker as null. markRemoved can set the marker only while next is still null.
 * Removed nodes stay in the chain until unlink joins their nearest alive neighbours.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class ListNode<N : ListNode<N>>(prev: N?) {
    companion object {
        @JvmField
        val NEXT: AtomicReferenceFieldUpdater<ListNode<*>, Any?> = AtomicReferenceFieldUpdater.newUpdater(
            ListNode::class.java,
            Any::class.java, "_next")
        @JvmField
        val PREV: AtomicReferenceFieldUpdater<ListNode<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java,
                Any::class.java, "_prev")
    }


    abstract fun isRemoved(): Boolean
    val rawNext: Any?
        get() = NEXT.get(this)
    @Suppress("UNCHECKED_CAST")
    val next: N?
        get() = rawNext.let { nxt -> if (nxt === ListMarkers.closed()) null else nxt as N? }
    @Suppress("UNCHECKED_CAST")
    val prev: N?
        get() = PREV.get(this) as N?




    val isTail: Boolean
        get() = next == null

    /**
     * NEXT and PREV find these fields by name through reflection, so renaming them breaks both
     * updaters.
     */
    @Volatile
    private var _next: Any? = null // Node | closed marker

    @Volatile
    private var _prev: Any? = prev // Node

    fun clearPrev() = PREV.lazySet(this, null)

    fun findPrevAlive(): N? {
        var prev = prev
        // Skips removed predecessors; a null result means none alive remains.
        while (prev != null && prev.isRemoved()) prev = prev.prev
        return prev
    }

    fun findNextAlive(): N {
        // Requires a successor, so the !! throws on a tail. The loop stops at the last node
        // reached, even if that node is removed.
        var next = next!!
        while (next.isRemoved()) next = next.next ?: break
        return next
    }

    fun markRemoved(): Boolean = NEXT.compareAndSet(this, null, ListMarkers.closed())

    // Links the nearest alive neighbours of this node to each other, retrying while
    // either of them turns out to be removed
    fun unlink() {
        // A tail has no successor for findNextAlive to start from, so nothing is relinked.
        if (isTail) return
        while (true) {
            val prev = findPrevAlive()
            val next = findNextAlive()
            while (true) {
                val nextPrev = PREV.get(next)
                // A null back link stays null, so a successor that has already dropped its prev is
                // not given one again.
                if (PREV.compareAndSet(next, nextPrev, if (nextPrev == null) null else prev)) break
            }
            if (prev != null) NEXT.set(prev, next)
            // Finishes once both neighbours are confirmed alive or the next one is the tail;
            // otherwise it searches again.
            if ((!next.isRemoved() || next.isTail) && (prev == null || !prev.isRemoved())) return
        }
    }

    fun setNextIfAbsent(value: N): Boolean = NEXT.compareAndSet(this, null, value)


}
