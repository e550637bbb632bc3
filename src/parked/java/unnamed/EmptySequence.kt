/*
 * Shared sequence with no elements; take and drop return the same object, since limiting or
 * skipping nothing changes nothing.
 */
package unnamed

internal object EmptySequence : Sequence<Nothing>, TakeDropSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().listIterator()

    override fun drop(n: Int): EmptySequence = EmptySequence

    override fun take(n: Int): EmptySequence = EmptySequence
}
