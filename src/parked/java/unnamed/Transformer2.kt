/*
 * A base for one-step value transforms, printed as its simple class name, '@' and a hex address.
 */
package unnamed

abstract class Transformer2 {
    abstract fun transform(affected: Any?): Any?

    open override fun toString(): String = classSimpleName(this) + '@' + hexAddress(this)
}
