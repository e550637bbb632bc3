/*
 * Forwards five TypeSubstitution2 queries to the wrapped substitution and returns its answers
 * unchanged, so a subclass can override one and inherit the rest. Members of TypeSubstitution2
 * that are not overridden here keep the base class behaviour, not the wrapped one's.
 */
package unnamed

/**
 * A substitution which delegates every call to another substitution.
 */
open class DelegatingSubstitution(
    val substitution: TypeSubstitution2
) : TypeSubstitution2() {

    override fun isTrivial(): Boolean {
        return substitution.isTrivial()
    }

    override fun filterAnnotations(annotations: Annotations): Annotations {
        return substitution.filterAnnotations(annotations)
    }

    override fun getSubstitution(key: AbstractKotlinType): TypeProjection? {
        return substitution.getSubstitution(key)
    }

    override fun isEmptySubstitution(): Boolean {
        return substitution.isEmptySubstitution()
    }

    override fun prepareTopLevelType(topLevelType: AbstractKotlinType, position: Variance): AbstractKotlinType {
        return substitution.prepareTopLevelType(topLevelType, position)
    }
}
