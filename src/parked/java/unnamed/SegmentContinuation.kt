/*
 * Passes each resumeSegment segment and index on to the wrapped cont through its a method.
 */
package unnamed

internal class SegmentContinuation<E>(
  private val cont: Kw<Segment2<E>>
): SegmentListener {

  override fun resumeSegment(segment: ConcurrentSegment<*>, index: Int) {
    this.cont.a(segment, index)
  }

}
