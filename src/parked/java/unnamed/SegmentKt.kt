package unnamed

internal val closed: Bracketed = Bracketed("CLOSED")

/**
 * Follows next links to the last node and returns it once the list is closed, or once markRemoved
 * succeeds on a node whose next is null; otherwise that node's next is read again.
 */
internal fun <N : ListNode<N>> findTail(node: N): N {
  var current = node
  while (true) {
    val result = ListNode.rawNextOf(current)
    if (result === closed) return current
    @Suppress("UNCHECKED_CAST")
    val nextNode = result as N?
    if (nextNode == null) {
      if (current.markRemoved()) return current
    } else {
      current = nextNode
    }
  }
}

/**
 * Returns the first non-removed segment whose id is at least id, appending new segments as needed,
 * or the closed marker if the list is closed.
 */
internal inline fun <S : ConcurrentSegment<S>> findOrCreateSegment(
  start: S,
  id: Long,
  createNewSegment: (id: Long, prev: S) -> S
): Any {
  var node = start
  while (node.segmentId < id || node.isRemoved) {
    // Go through `next` references and add new segments if needed,
    // similarly to the `push(..)` operation of the Michael-Scott queue algorithm.
    val next = ListNode.rawNextOf(node)
    if (next === closed) return SegmentHolder.unwrap(closed)
    @Suppress("UNCHECKED_CAST")
    var segment = next as S?
    if (segment == null) {
      // `next` is `null`, add a new segment.
      segment = createNewSegment(node.segmentId + 1, node)
      // Try to add the created segment; retry from the same node if the CAS fails.
      if (!node.setNextIfAbsent(segment)) continue
      // The current segment may have been removed meanwhile, so unlink it.
      if (node.isRemoved) node.unlink()
    }
    node = segment
  }
  return SegmentHolder.unwrap(node)
}
