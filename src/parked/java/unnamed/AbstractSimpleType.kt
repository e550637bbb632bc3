/*
 * Sealed base for simple types whose unwrap returns the type itself; each of its replace,
 * nullability and refine operations must return another AbstractSimpleType.
 */
package unnamed

sealed class AbstractSimpleType : KotlinType2() {
    final override fun unwrap(): AbstractSimpleType = this

    abstract fun replaceAttributes(newAttributes: AttributeSet2): AbstractSimpleType
    abstract fun withNullability(newNullability: Boolean): AbstractSimpleType

    abstract fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): AbstractSimpleType
}
