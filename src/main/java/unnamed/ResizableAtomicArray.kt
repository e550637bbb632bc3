/*
 * Stores nullable slots in an atomic array that grows when a write goes past its end. Each call
 * reads the volatile reference once, so a read past the end returns null instead of throwing.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class ResizableAtomicArray<T>(initialLength: Int) {
    @Volatile
    private var array = AtomicReferenceArray<T?>(initialLength)

    fun size(): Int = array.length()

    fun getOrNull(index: Int): T? {
        val a = array
        return if (index < a.length()) a[index] else null
    }

    fun set(index: Int, value: T?) {
        val a = array
        val oldLength = a.length()
        if (index < oldLength) {
            a[index] = value
            return
        }
        // exceeded capacity -- allocate new array
        val newLength = maxOf(index + 1, oldLength * 2)
        // The new length is the larger of index + 1 and twice the old length: length 4 with index
        // 9 gives 10, and with index 5 gives 8.
        val newArray = AtomicReferenceArray<T?>(newLength)
        for (i in 0 until oldLength) newArray[i] = a[i]
        newArray[index] = value
        array = newArray // publish new array
    }
}
