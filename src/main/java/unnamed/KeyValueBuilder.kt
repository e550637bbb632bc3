/*
 * Accumulates "key=value" lines, each ending in a newline, and returns them as one string.
 */
package unnamed

class KeyValueBuilder {
  private val builder = StringBuilder()

  fun put(
      key: String,
      value: Any
  ) {
    builder.append("$key=$value")
    builder.append("\n")
  }

  override fun toString(): String = builder.toString()
}
