package unnamed

/**
 * Holds either a segment or the closed marker.
 */
@JvmInline
value class SegmentOrClosed<S : Segment<S>>(private val value: Any?) {
    val isClosed: Boolean
        get() = value === IE.a()

    @Suppress("UNCHECKED_CAST")
    val segment: S
        get() {
            // Reading segment while closed throws, so check isClosed first.
            if (value === IE.a()) throw IllegalStateException("Does not contain segment")
            return value as S
        }
}
