/*
 * Records how a type alias's parameters map to its arguments, chained to an enclosing substitution
 * through parent. create pairs each parameter's original with an argument by position using zip,
 * so extra parameters or arguments are dropped. getReplacement answers only for constructors
 * declared by a type parameter. matchesDescriptor walks the parent chain, so an alias already
 * being expanded further out is also found.
 */
package unnamed

class TypeSubstitution private constructor(
    private val parent: TypeSubstitution?,
    val descriptor: TypeAliasDescriptor,
    val arguments: List<TypeProjection>,
    private val substitutionMap: Map<TypeParameter, TypeProjection>
) {

    fun getReplacement(constructor: TypeConstructor): TypeProjection? {
        val declaration = constructor.declarationDescriptor
        return if (declaration is TypeParameter) substitutionMap[declaration] else null
    }

    fun matchesDescriptor(descriptor: TypeAliasDescriptor) = when {
        this.descriptor == descriptor -> true
        parent?.matchesDescriptor(descriptor) == true -> true
        else -> false
    }

    companion object {
        fun create(
            parent: TypeSubstitution?,
            typeAliasDescriptor: TypeAliasDescriptor,
            arguments: List<TypeProjection>
        ): TypeSubstitution {
            val map = typeAliasDescriptor.typeConstructor.parameters
                .map { it.original }
                .zip(arguments)
                .toMap()
            return TypeSubstitution(parent, typeAliasDescriptor, arguments, map)
        }
    }

}
