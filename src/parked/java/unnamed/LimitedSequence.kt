/*
 * Wraps a sequence so that iterating it skips the first count elements; drop and take build new
 * wrappers over the inner sequence.
 */
package unnamed

class LimitedSequence<T>(
    private val sequence: Sequence<T>, private val count: Int
): Sequence<T>, Sliceable<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Adds to the skip count, so count 3 then drop(2) gives 5. It nests this wrapper when the Int
     * sum overflows to a negative value.
     */
    override fun drop(count: Int): Sequence<T> =
        if (this.count + count < 0) LimitedSequence(this, count)
        else LimitedSequence(sequence, this.count + count)

    override fun take(count: Int): Sequence<T> =
        if (this.count + count < 0) TakeSequence(this, count)
        else SubSequence(sequence, this.count, this.count + count)

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val source = this@LimitedSequence.sequence.iterator()
        var remaining = count

        // Skips lazily on the first hasNext or next call, after which remaining is 0; a source
        // that is too short ends up empty.
        private fun skipFirst() {
            while (remaining > 0 && source.hasNext()) {
                source.next()
                remaining--
            }
        }

        override fun hasNext(): Boolean {
            skipFirst()
            return source.hasNext()
        }

        override fun next(): T {
            skipFirst()
            return source.next()
        }
    }
}
