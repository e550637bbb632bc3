/*
 * Defines a type substitution. Subclasses map a type to a projection or null. The open hooks
 * default to leaving annotations and top-level types unchanged and to false for the emptiness and
 * triviality checks. EMPTY answers null for every key and reports itself empty. asNonNullable
 * wraps an instance, and asTypeSubstitutor hands this to TypeSubstitution3.create.
 */
package unnamed

abstract class TypeSubstitution {
    abstract fun getSubstitution(key: KotlinType2): TypeProjection?

    fun asTypeSubstitutor(): TypeSubstitution3 {
        return TypeSubstitution3.create(this)
    }

    /**
     * Among the classes shown, only EMPTY and wrappers around it return true here.
     */
    open fun isEmptySubstitution(): Boolean {
        return false
    }

    open fun isTrivial(): Boolean {
        return false
    }

    open fun filterAnnotations(annotations: Annotations): Annotations {
        return annotations
    }

    open fun prepareTopLevelType(topLevelType: KotlinType2, position: Variance): KotlinType2 {
        return topLevelType
    }

    /**
     * Kept separate from isEmptySubstitution: EMPTY leaves this false even though it reports
     * itself empty.
     */
    open val isEmptyFlag: Boolean
        get() = false

    companion object {
        @JvmField
        val EMPTY: TypeSubstitution = object : TypeSubstitution() {
            override fun isEmptySubstitution(): Boolean {
                return true
            }

            override fun getSubstitution(key: KotlinType2): TypeProjection? {
                return null
            }

            override fun toString(): String {
                return "Empty TypeSubstitution"
            }
        }
    }

    /**
     * Wraps this substitution, delegating to it except for [isTrivial] and [isEmptyFlag],
     * which always report false.
     */
    fun asNonNullable(): TypeSubstitution {
        // Each call reaches the wrapped instance at call time, and asTypeSubstitutor on the
        // wrapper passes the wrapper, not the original.
        return object : TypeSubstitution() {
            override fun getSubstitution(key: KotlinType2): TypeProjection? {
                return this@TypeSubstitution.getSubstitution(key)
            }

            override fun isEmptySubstitution(): Boolean {
                return this@TypeSubstitution.isEmptySubstitution()
            }

            override fun isTrivial(): Boolean {
                return false
            }

            override val isEmptyFlag: Boolean
                get() = false

            override fun filterAnnotations(annotations: Annotations): Annotations {
                return this@TypeSubstitution.filterAnnotations(annotations)
            }

            override fun prepareTopLevelType(topLevelType: KotlinType2, position: Variance): KotlinType2 {
                return this@TypeSubstitution.prepareTopLevelType(topLevelType, position)
            }
        }
    }
}
