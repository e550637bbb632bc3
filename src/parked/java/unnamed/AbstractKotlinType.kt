/*
 * Base type whose hash code combines constructor, arguments and nullability and is cached after
 * its first computation; equality requires matching nullability plus StrictTypeEquality of the
 * unwrapped types.
 */
package unnamed

abstract class AbstractKotlinType : Annotated2, FG0 {
    private var cachedHashCode: Int = 0

    abstract fun substitute(refiner: HG0): AbstractKotlinType

    /**
     * The type constructor of this type.
     */
    abstract val constructor: SelectionHolder

    /**
     * The type arguments of this type.
     */
    abstract val arguments: List<LU2>

    /**
     * Whether this type is marked nullable, for example `Int?`.
     */
    abstract val isMarkedNullable: Boolean
    abstract val declarationDescriptor: ContentSource

    abstract fun getSource(): AttributeSet2

    abstract fun unwrap(): ResolvedType

    override val annotations: ud
        get() = annotationsFrom(getSource())

    /**
     * Uses a 31-multiplier combination: constructor hash 1, arguments hash 2 and nullable give
     * (1*31+2)*31+1 = 1024.
     */
    fun computeHashCode() =
            if (EG0.a(this)) super.hashCode()
            else (constructor.hashCode() * 31 + arguments.hashCode()) * 31 +
                if (isMarkedNullable) 1 else 0

    /**
     * Caches the computed hash code.
     */
    final override fun hashCode(): Int {
        val currentCachedHashCode = cachedHashCode
        // Zero doubles as the not-yet-computed marker, so a type whose hash really is 0 is
        // recomputed on every call.
        if (currentCachedHashCode != 0) {
            return currentCachedHashCode
        } else {
            cachedHashCode = computeHashCode()
            return cachedHashCode
        }
    }

    final override fun equals(other: Any?) =
            other === this || other is AbstractKotlinType && (
                    this.isMarkedNullable == other.isMarkedNullable &&
                    StrictTypeEquality.equalTypes(this.unwrap(), other.unwrap()))
}
