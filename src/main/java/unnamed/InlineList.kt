package unnamed

/**
 * Holds no element, a single element or an [ArrayList] of elements, so that a list
 * is only allocated once there is more than one element.
 */
public inline class InlineList<E>
@PublishedApi internal constructor(private val holder: Any? = null) {
    @Suppress("UNCHECKED_CAST")
    public operator fun plus(element: E): InlineList<E> = when (holder) {
        null -> InlineList(element)
        is ArrayList<*> -> {
            (holder as ArrayList<E>).add(element)
            // Adds in place, so any earlier value holding the same list sees the element too.
            InlineList(holder)
        }
        else -> {
            // Capacity 4 leaves room for two more additions.
            val list = ArrayList<E>(4)
            list.add(holder as E)
            list.add(element)
            InlineList(list)
        }
    }
}
