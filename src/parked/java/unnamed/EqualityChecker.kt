/*
 * Tests two simple types for equality through TypeEquality with DefaultQualifiers.
 */
package unnamed

object EqualityChecker {
    fun areEquivalent(a: AbstractSimpleType, b: AbstractSimpleType): Boolean {
        return TypeEquality.equalTypes(DefaultQualifiers, a, b)
    }
}
