package unnamed

/**
 * A sequence that returns elements from the underlying {@link sequence} either matching
 * or not matching the given {@link predicate}, depending on {@link sendWhen}.
 */
class FilteredSequence2<T>(
		private val sequence: Sequence<T>,
		private val sendWhen: Boolean,
		private val predicate: (T) -> Boolean
) : Sequence<T> {
	override fun iterator(): Iterator<T> = object : Iterator<T> {
		val iterator = sequence.iterator()
		// -1 means no lookahead has been done, 1 means nextItem holds a match, and 0 means the
		// sequence is exhausted.
		var nextState = -1
		var nextItem: T? = null

		fun calcNext() {
			while (iterator.hasNext()) {
				val item = iterator.next()
				// When sendWhen is false the filter is inverted, so items whose predicate returns
				// false are returned.
				if (predicate(item) == sendWhen) {
					nextItem = item
					nextState = 1
					return
				}
			}
			nextState = 0
		}

		override fun next(): T {
			if (nextState == -1) calcNext()
			if (nextState == 0) throw NoSuchElementException()
			val result = nextItem
			// Clearing drops the held reference and resets the lookahead, so the next call pulls a
			// fresh item.
			nextItem = null
			nextState = -1
			// A cast is used rather than !! because T may be nullable and a matched item may be
			// null.
			@Suppress("UNCHECKED_CAST")
			return result as T
		}

		override fun hasNext(): Boolean = when(nextState) {
			-1 -> calcNext().let {nextState == 1}
			1 -> true
			else -> false
		}
	}
}
