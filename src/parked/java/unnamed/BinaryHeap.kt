/*
 * Min-heap kept in a growable array, where each element stores its own slot index and its owning
 * heap so it can be removed from any position. insert appends the element and sifts it up; removal
 * moves the last element into the freed slot and sifts it in whichever direction restores the
 * order. The size is held in a volatile field changed through an AtomicIntegerFieldUpdater. poll,
 * remove and peekSynchronized lock on the heap, while insert and removeAt do not take that lock
 * themselves.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class BinaryHeap<T> where T : IndexedChildHolder, T : Comparable<T> {

    @Volatile private var _size: Int = 0
    @JvmField var heap : Array<T?>? = null

    fun insert(node: T) {
        node.holder = this

        val ups = ensureCapacity()

        // The new node goes into slot c, the old size; with three elements it lands at index 3,
        // whose parent is (3-1)/2 = 1.
        val c = size()
        setSize(c + 1)
        ups[c] = node
        node.index = c

        siftUp(c)
    }

    fun ensureCapacity() : Array<T?> {
        val a = heap
        if (a == null) {
            // The first array has four slots.
            val created = arrayOfNulls<IndexedChildHolder?>(4) as Array<T?>
            heap = created
            return created
        } else if (size() >= a.size) {
            val os = a.copyOf(size() * 2)
            heap = os
            return os
        } else {
            return a
        }
    }

    fun poll() : T? = synchronized(this) {
        if (size() > 0) {
            removeAt(0)
        } else {
            null
        }
    }

    fun peek(): T? = heap?.get(0)
    fun size(): Int = SIZE_UPDATER[this]
    fun isEmpty(): Boolean = size() == 0
    fun peekSynchronized(): T? = synchronized(this) { this.peek() }

    fun remove(node: T) : Boolean {
        synchronized(this) {
            // removeAt leaves a removed node's holder null, so such a node is reported as not
            // present.
            if (node.holder == null) {
                return false
            }
            removeAt(node.index)
            return true
        }
    }

    fun removeAt(index: Int): T {
        val a = heap!!
        setSize(size() - 1)
        if (index < size()) {
            // Move the last node into the freed slot, then restore the heap order
            swap(index, size())

            // If the moved node sits at the root or is not smaller than its parent, it can only
            // need to go down; otherwise it is swapped with its parent and sifting continues up
            // from there.
            val pi = (index - 1) / 2
            if (index <= 0 || a[index]!! >= a[pi]!!) {
                siftDown(index)
            } else {
                swap(index, pi)
                siftUp(pi)
            }
        }
        // After the swap, the removed node sits at index size(), the old last slot. It is detached
        // by clearing its holder, setting its index to -1 and nulling that slot.
        val node = a[size()]!!
        node.holder = null
        node.index = -1
        a[size()] = null
        return node
    }

    fun setSize(value: Int) {
        SIZE_UPDATER[this] = value
    }

    fun siftDown(index: Int) {
        var index = index
        while (true) {
            val li = 2 * index + 1
            if (li >= size()) {
                break
            }
            var ci: Int

            val a = heap!!
            // The right child is chosen only if it exists and is strictly smaller than the left
            // child.
            ci = if (li + 1 < size() && a[li + 1]!! < a[li]!!) {
                li + 1
            } else {
                li
            }

            if (a[index]!! > a[ci]!!) {
                swap(index, ci)
                index = ci
            } else {
                break
            }
        }
    }

    fun siftUp(index: Int) {
        var index = index
        while (index > 0) {
            val pi = (index - 1) / 2

            val a = heap!!
            if (a[pi]!! > a[index]!!) {
                swap(index, pi)
                index = pi
            } else {
                break
            }
        }
    }

    fun swap(i: Int, j: Int) {
        val a = heap!!
        // Both nodes get their index updated, so every stored index keeps matching its slot.
        val t = a[j]!!
        val tt = a[i]!!
        a[i] = t
        a[j] = tt
        t.index = i
        tt.index = j
    }

    companion object {
        /**
         * The name "_size" must match the volatile Int field, or newUpdater fails when the class
         * is initialized.
         */
        @JvmField
        val SIZE_UPDATER: AtomicIntegerFieldUpdater<BinaryHeap<*>> =
            AtomicIntegerFieldUpdater.newUpdater(BinaryHeap::class.java, "_size")!!
    }
}
