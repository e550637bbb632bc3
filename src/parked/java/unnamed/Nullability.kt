/*
 * Declares a signature-providing element that reports whether it is nullable.
 */
package unnamed

interface Nullability : BaseElement, SignatureProvider {
    fun isNullable(): Boolean
}
