/*
 * Base for wrappers that are compared, hashed and printed by their held value alone, so two
 * holders with equal values count as equal even when their subclasses differ.
 */
package unnamed

abstract class ValueHolder4<out T>(open val value: T) {
  abstract fun createRequest(scope: DeclarationScope): AbstractKotlinType<*>

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ValueHolder4<*>) return false
    if (value != other.value) return false
    return true
  }

  override fun hashCode(): Int {
    return value?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "$value"
  }
}
