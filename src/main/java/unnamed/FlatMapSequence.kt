package unnamed

/**
 * A sequence which applies the given [transformer] function to each value of the underlying [sequence] and then
 * uses [iterator] to obtain an iterator for each transformed value. A flattened sequence is returned that wraps
 * these iterators.
 * Can also be thought of as a transforming the given [sequence] to another sequence, and flattening the result
 * of that transformation.
 *
 * @param sequence the source sequence
 * @param transformer A transformation function applied to each value in the source sequence.
 * @param iterator a function for selecting the iterator given the transformed output value of [transformer].
 * @constructor Creates a new flat-mapped sequence based on the given [sequence] and [transformer] function.
 */
class FlatMapSequence<T, R, E>(
  private val sequence: Sequence<T>,
  private val transformer: (T) -> R,
  private val iterator: (R) -> Iterator<E>
) : Sequence<E> {

  /**
   * The state field caches the result of hasNext so that repeated hasNext calls do not pull
   * further values from the source.
   */
  override fun iterator(): Iterator<E> = object : Iterator<E> {
    private val sourceIterator = sequence.iterator()
    private var currentIterator: Iterator<E>? = null
    private var state = 0 // 0 - Searching for next value, 1 - found, 2 - end state

    /**
     * Advances to the next value.  Will return true if [next] can be invoked without an exception, or false otherwise.
     * Will also set the state according to whether or not a value was found.
     */
    private fun advance(): Boolean {
      // Make sure the next iterator is valid and has a next
      currentIterator?.let {
        // The current inner iterator is drained fully before the next source value is taken, so
        // elements keep source order.
        if (it.hasNext()) {
          state = 1
          return true
        }
      }

      // Iterate through values from the source iterator until one has a valid underlying iterator with a next value
      return with(sourceIterator) {
        // Source values whose inner iterator is empty add nothing and are skipped here, so hasNext
        // never reports true for an empty iterator.
        while (hasNext()) {
          transformer.invoke(next()).let {
            iterator.invoke(it).let { iterator ->
              if (iterator.hasNext()) {
                currentIterator = iterator
                state = 1
                return@with true
              }
            }
          }
        }
        // The end state is final: later hasNext or next calls never touch the source iterator
        // again.
        state = 2
        currentIterator = null
        return@with false
      }
    }

    override fun hasNext(): Boolean = when (state) {
      1 -> true
      2 -> false
      else -> advance()
    }

    override fun next(): E {
      if (state == 2) {
        throw NoSuchElementException()
      } else if (state == 0 && !advance()) {
        throw NoSuchElementException()
      }

      // Back to searching after each element, so the next hasNext asks the current inner iterator
      // again.
      state = 0
      return currentIterator!!.next()
    }
  }

}
