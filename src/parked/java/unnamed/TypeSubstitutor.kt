/*
 * Type substitution keyed by type constructors: getSubstitution looks up the replacement for a
 * type's constructor through getReplacement. The companion builds substitutions in two ways: from
 * a map, wrapped in an anonymous subclass that answers by map lookup, or from a constructor's
 * parameter list paired with its argument projections.
 */
package unnamed

abstract class TypeSubstitutor : TypeSubstitution2() {

    abstract fun getReplacement(key: SelectionHolder): TypeProjection?

    override fun getSubstitution(key: AbstractKotlinType): TypeProjection? = getReplacement(key.typeConstructor)

    companion object Factory {
        fun createFromType(kotlinType: AbstractKotlinType): TypeSubstitution2 {
            return createFromConstructor(kotlinType.typeConstructor, kotlinType.valueParameters)
        }

        @JvmStatic
        fun createFromConstructor(
            typeConstructor: SelectionHolder,
            arguments: List<TypeProjection>
        ): TypeSubstitution2 {
            val parameters = typeConstructor.parameters

            // Only the last parameter is checked; when it is reified, parameters and arguments are
            // paired by position. zip stops at the shorter list, so with parameters [A, B] and one
            // argument x, only A maps to x and B gets null.
            val typeParameter = parameters.lastOrNull()
            if (typeParameter != null && typeParameter.isReified()) {
                // Pair each parameter's key with the argument at the same position
                return createWithFlag(
                    parameters.map { it.typeKey }.zip(arguments).toMap()
                )
            }

            return ParameterListSubstitution(parameters, arguments)
        }

        @JvmStatic
        fun createFromMap(map: Map<SelectionHolder, TypeProjection>): TypeSubstitutor {
            return createWithFlag(map)
        }

        fun createWithFlag(map: Map<SelectionHolder, TypeProjection>, trivialFlag: Boolean = false): TypeSubstitutor {
            return object : TypeSubstitutor() {
                override val isTrivial = trivialFlag

                /**
                 * An empty map makes this substitution report itself as empty, and every lookup
                 * returns null.
                 */
                override val isEmptySubstitution: Boolean get() = map.isEmpty()

                override fun getReplacement(key: SelectionHolder): TypeProjection? {
                    return map[key]
                }
            }
        }
    }
}
