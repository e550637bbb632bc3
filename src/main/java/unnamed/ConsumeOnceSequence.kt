package unnamed

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence that can be consumed only once. [iterator] can be called only once. If [iterator] method is called more
 * than once, [IllegalStateException] will be thrown.
 * @param sequence an original source sequence
 */
class ConsumeOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    /**
     * getAndSet clears the reference atomically, so even with concurrent callers only one gets the
     * iterator, and the source is then released.
     */
    private val sequence = AtomicReference<Sequence<T>?>(sequence)

    override fun iterator(): Iterator<T> {
        return sequence.getAndSet(null)?.iterator()
                ?: throw IllegalStateException("This sequence can be consumed only once.")
    }
}
