/*
 * Builds lazy sequences from suspend blocks. Each iterator call creates a fresh BuilderIterator
 * and sets a continuation made from the block as its next step, so each iteration runs the block
 * from its start.
 */
package unnamed

import kotlin.coroutines.Continuation

fun <T> sequence(block: suspend SequenceCollector<T>.() -> Unit): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> = unnamed.iterator(block)
    }
}

fun <T> iterator(block: suspend SequenceCollector<T>.() -> Unit): Iterator<T> {
    val iterator = BuilderIterator<T>()
    val nextStep: Continuation<Unit> = block.b(iterator, iterator)
    iterator.setNextStep(nextStep)
    return iterator
}
