/*
 * Intersects a collection of types into one type, keeping flexibility and error state.
 */
package unnamed

fun intersectTypes(types: Collection<AbstractSimpleType>): AbstractSimpleType {
    return when (types.size) {
        // An empty collection throws, and a single type is returned unchanged.
        0 -> error("Expected some types")
        1 -> types.single()
        else -> {
            val approximatedTypes = ArrayList<SimpleType>(types.size)
            var isErrorType = false
            var isFlexible = false

            for (type in types) {
                isErrorType = isErrorType || type.isError
                // Flexible types contribute their lower bound; a dynamic type ends the call at
                // once and is the result.
                approximatedTypes += when (type) {
                    is SimpleType -> type
                    is FlexibleType -> {
                        if (type.isDynamic()) {
                            return type
                        }

                        isFlexible = true
                        type.lowerBound
                    }
                }
            }

            // Any error type among the inputs yields one error type naming all the inputs.
            if (isErrorType) {
                return ErrorTypes.create(ErrorTypeKind.INTERSECTION_OF_ERROR_TYPES, types.toString())
            }

            if (!isFlexible) {
                return TypeIntersector.instance.create(approximatedTypes)
            }

            // With a flexible input, the lower bound intersects the collected lower bounds and the
            // upper bound intersects every input's upper bound.
            val upperBounds = types.map { it.upperIfFlexible }
            val resultLowerBound = TypeIntersector.instance.create(approximatedTypes)
            val resultUpperBound = TypeIntersector.instance.create(upperBounds)
            return KotlinTypeFactory.flexible(resultLowerBound, resultUpperBound)
        }
    }
}
