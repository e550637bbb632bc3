package unnamed

/**
 * Clears the StringBuilder in-place, returning the same StringBuilder object for reuse.
 */
fun StringBuilder.clear() = this.apply { setLength(0) }
