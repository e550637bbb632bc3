/*
 * Immutable bundle describing how a Java type is being used during conversion: usage mode,
 * flexibility, raw and annotation-parameter flags, visited type parameters and a default type.
 * copy and the with methods return new instances rather than changing this one. equals and
 * hashCode compare the value fields, but visitedTypeParameters is not among them.
 */
package unnamed

class JavaTypeAttributes(
    override val howThisTypeIsUsed: CommonSupertypeMode,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameter>? = null,
    override val defaultType: SimpleType? = null
) : TypeUsageInfo(howThisTypeIsUsed, visitedTypeParameters, defaultType) {

    /**
     * Builds a new instance with only the given fields overridden; the receiver keeps its values.
     */
    fun copy(howThisTypeIsUsed: CommonSupertypeMode = this.howThisTypeIsUsed,
             flexibility: Flexibility = this.flexibility,
             isRaw: Boolean = this.isRaw,
             isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
             visitedTypeParameters: Set<TypeParameter>? = this.visitedTypeParameters,
             defaultType: SimpleType? = this.defaultType): JavaTypeAttributes {
        return JavaTypeAttributes(howThisTypeIsUsed, flexibility, isRaw, isForAnnotationParameter, visitedTypeParameters, defaultType)
    }

    /**
     * visitedTypeParameters is left out, so two attributes that differ only in visited parameters
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is JavaTypeAttributes -> false
            other.defaultType != this.defaultType -> false
            other.howThisTypeIsUsed != this.howThisTypeIsUsed -> false
            other.flexibility != this.flexibility -> false
            other.isRaw != this.isRaw -> false
            other.isForAnnotationParameter != this.isForAnnotationParameter -> false
            else -> true
        }
    }

    /**
     * Because of +=, each step computes result = 32 * result + next field. For example, a null
     * defaultType starts at 0, and after the next line result is just the hash of
     * howThisTypeIsUsed. visitedTypeParameters is skipped, which matches equals.
     */
    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + (if (isRaw) 1 else 0)
        result += 31 * result + (if (isForAnnotationParameter) 1 else 0)
        return result
    }

    fun withRaw(raw: Boolean) = copy(isRaw = raw)

    override fun withDefaultType(defaultType: SimpleType?) = copy(defaultType = defaultType)

    fun withFlexibility(flexibility: Flexibility) = copy(flexibility = flexibility)

    /**
     * Adds the parameter to a new visited set, or starts a one-element set when none is recorded
     * yet. The existing attributes and their set are left unchanged.
     */
    override fun withUpperBound(typeParameter: TypeParameter): JavaTypeAttributes =
            copy(visitedTypeParameters = visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter))

    override fun toString(): String {
        return "JavaTypeAttributes(howThisTypeIsUsed=$howThisTypeIsUsed, flexibility=$flexibility, isRaw=$isRaw" +
                ", isForAnnotationParameter=$isForAnnotationParameter, visitedTypeParameters=$visitedTypeParameters, defaultType=$defaultType)"
    }
}
