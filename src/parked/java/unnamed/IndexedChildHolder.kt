/*
 * Accessors for the BinaryHeap an object belongs to and its index there.
 */
package unnamed

interface IndexedChildHolder {
    fun getHolder(): BinaryHeap<*>?
    fun setHolder(holder: BinaryHeap<*>?)
    fun getIndex(): Int
    fun setIndex(index: Int)
}
