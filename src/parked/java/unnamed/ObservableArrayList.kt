/*
 * Wraps ArrayList and tells an optional listener about each change after the underlying list has
 * changed. Single-element edits report their index and the affected item, appends and inserts
 * report a range, and bulk removal, sorting or replacing report only onChanged. With a null
 * listener every notify call does nothing.
 */
package unnamed

import androidx.annotation.RequiresApi
import java.util.Comparator
import java.util.Spliterator
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.function.UnaryOperator

class ObservableArrayList<T : Any>(
    private var listener: ObservableList.ListChangeListener<ObservableList<T>>?
) : ArrayList<T>(), ObservableList<T> {

    override fun add(element: T): Boolean {
        return super.add(element).also {
            // The appended element sits at the last index, so a list growing from 3 to 4 reports
            // onRangeInserted(3, 1).
            notifyInserted(super.size - 1, 1)
        }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // Read before the add, this is where the new elements start: size 3 plus 2 elements
        // reports (3, 2).
        val oldSize = super.size
        return super.addAll(elements).also { wasChanged ->
            if (wasChanged) {
                notifyInserted(oldSize, super.size - oldSize)
            }
        }
    }

    override fun clear() {
        val oldSize = super.size
        super.clear()
        // Clearing an empty list sends nothing.
        if (oldSize != 0) {
            notifyRangeRemoved(0, oldSize)
        }
    }

    fun notifyInserted(start: Int, count: Int) = listener?.onRangeInserted(this, start, count)

    fun notifyChanged() = listener?.onChanged(this)

    @RequiresApi
    override fun forEach(action: Consumer<in T>) {
        super.forEach(action)
    }

    fun notifySet(index: Int, oldItem: T) = listener?.onItemChanged(this, index, oldItem)

    fun notifyRangeRemoved(start: Int, count: Int) = listener?.onRangeRemoved(this, start, count)

    fun notifyRemoved(index: Int, item: T) = listener?.onItemRemoved(this, index, item)

    override fun removeAt(index: Int): T {
        val old = super.removeAt(index)
        notifyRemoved(index, old)
        return old
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        // Notifies whether or not anything was removed; removeIf and retainAll behave the same
        // way.
        return super.removeAll(elements).also {
            notifyChanged()
        }
    }

    @RequiresApi
    override fun removeIf(filter: Predicate<in T>): Boolean {
        return super.removeIf(filter).also {
            notifyChanged()
        }
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        // The count is the width of the half-open range: removing 2 until 5 reports (2, 3).
        notifyRangeRemoved(fromIndex, toIndex - fromIndex)
    }

    @RequiresApi
    override fun replaceAll(operator: UnaryOperator<T>) {
        super.replaceAll(operator)
        notifyChanged()
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        return super.retainAll(elements).also {
            notifyChanged()
        }
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        notifySet(index, old)
        return old
    }

    override val size: Int
        get() = super.size

    @RequiresApi
    override fun sort(c: Comparator<in T>?) {
        super.sort(c)
        notifyChanged()
    }

    @RequiresApi
    override fun spliterator(): Spliterator<T> = super<ArrayList>.spliterator()

    override fun add(index: Int, element: T) {
        super.add(index, element)
        notifyInserted(index, 1)
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        return super.addAll(index, elements).also { wasChanged ->
            if (wasChanged) {
                notifyInserted(index, elements.size)
            }
        }
    }

    override fun remove(element: T): Boolean {
        // Goes through removeAt so the listener gets onItemRemoved with the index and item of the
        // first equal element; when none matches nothing is sent.
        val index = indexOf(element)
        return if (index >= 0) {
            removeAt(index)
            true
        } else {
            false
        }
    }
}
