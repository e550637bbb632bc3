package unnamed

/**
 * Receives a [Segment] together with an index.
 */
interface SegmentListener {
    /**
     * The Segment type argument is star-projected, so segments of any type are accepted.
     */
    fun onSegment(segment: Segment<*>, index: Int)
}
