/*
 * Carries a type's usage mode, optional upper bounds and optional type parameter in public fields.
 * Callers read these fields directly, while the same-named open methods do not read them.
 */
package unnamed

open class TypeUsageInfo(@JvmField val howThisTypeIsUsed: CommonSupertypeMode, @JvmField val upperBounds: Set<TypeParameter>?, @JvmField val typeParameter: SimpleType?) {
    // The base implementations below always throw NullPointerException.
    open fun typeParameter(): SimpleType? = throw NullPointerException()

    open fun howThisTypeIsUsed(): CommonSupertypeMode = throw NullPointerException()

    open fun upperBounds(): Set<TypeParameter>? = throw NullPointerException()

    open fun addUpperBound(typeParameter: TypeParameter): TypeUsageInfo = throw NullPointerException()

    override fun hashCode(): Int = throw NullPointerException()
}
