/*
 * Immutable set of type flags plus three optional linked attribute sets, between which
 * withVariance chooses. The companion holds preset combinations. When not given, upperBound and
 * extra default to lowerBound.
 */
package unnamed

public class TypeAttributes2(
        val isNullable: Boolean = true,
        val isDefinitelyNotNull: Boolean = true,
        val isProjection: Boolean = false,
        val isMarkedNullable: Boolean = false,
        val isRaw: Boolean = false,
        val lowerBound: TypeAttributes2? = null,
        val isFlexible: Boolean = true,
        val upperBound: TypeAttributes2? = lowerBound,
        val extra: TypeAttributes2? = lowerBound,
        val isAnnotated: Boolean = false) {

    companion object {

        val DEFAULT = TypeAttributes2()

        val ANNOTATED = TypeAttributes2(isAnnotated = true)

        /**
         * Because isDefinitelyNotNull already defaults to true, every field here equals DEFAULT.
         */
        val DEFINITELY_NOT_NULL = TypeAttributes2(isDefinitelyNotNull = true)

        val LOWER = TypeAttributes2(isNullable = false, isDefinitelyNotNull = false, lowerBound = DEFAULT)
        val ANNOTATED_LOWER = TypeAttributes2(isNullable = false, isDefinitelyNotNull = false, lowerBound = ANNOTATED, isAnnotated = true)
        val DEFINITELY_NOT_NULL_LOWER = TypeAttributes2(isNullable = false, isDefinitelyNotNull = true, lowerBound = DEFAULT)

        val MARKED = TypeAttributes2(isMarkedNullable = true, lowerBound = DEFAULT)
        val MARKED_INFLEXIBLE = TypeAttributes2(isMarkedNullable = true, lowerBound = DEFAULT, isFlexible = false)

        val PROJECTION = TypeAttributes2(isNullable = false, isDefinitelyNotNull = false, isProjection = true, lowerBound = DEFAULT)
    }

    /**
     * Returns this for a projection when replaceProjection is set. Otherwise IN_VARIANCE picks
     * upperBound, INVARIANT picks extra and any other variance picks lowerBound, each falling back
     * to this when null. For LOWER, all three give DEFAULT.
     */
    public fun withVariance(effectiveVariance: Variance, replaceProjection: Boolean): TypeAttributes2 {
        if (replaceProjection && isProjection) return this
        return if (effectiveVariance == Variance.IN_VARIANCE) upperBound ?: this
        else if (effectiveVariance == Variance.INVARIANT) extra ?: this
        else lowerBound ?: this
    }

    /**
     * Copy with isDefinitelyNotNull forced to true and isAnnotated reset to false; all other
     * fields are kept.
     */
    public fun withDefinitelyNotNull(): TypeAttributes2 =
            TypeAttributes2(isNullable, true, isProjection, isMarkedNullable, isRaw, lowerBound,
                    isFlexible, upperBound, extra, false)
}
