/*
 * Filters a chained member scope so that only the most specific callable in each overridable group
 * is returned, while non-callable descriptors pass through untouched. The companion builds the
 * chained scope from the given types' declaration descriptors and wraps it in this filter only
 * when more than one scope results.
 */
package unnamed

/**
 * Wraps a scope and keeps only the most specific member of each overridable group.
 */
class MostSpecificMemberScope private constructor(
    private val debugName: String,
    private val scope: ContentSource
) : MemberScopeBase() {

    override val contentSource: ContentSource
        get() = scope

    override fun getContributedFunctions(name: Name, location: LocationProvider): Collection<FunctionDescriptor> {
        // The lambda passes each descriptor itself as the callable that
        // selectMostSpecificInEachOverridableGroup compares.
        return super.getContributedFunctions(name, location).selectMostSpecificInEachOverridableGroup { this }
    }

    override fun getContributedVariables(name: Name, location: LocationProvider): Collection<PropertyDescriptor> {
        return super.getContributedVariables(name, location).selectMostSpecificInEachOverridableGroup { this }
    }

    override fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<DeclarationDescriptor> {
        // Only callables go through the selection; non-callables are appended after them, so
        // callables come first in the result.
        val (callables, nonCallables) = super.getContributedDescriptors(kindFilter, nameFilter)
            .partition { it is CallableDescriptor }
        @Suppress("UNCHECKED_CAST")
        return ((callables as Collection<CallableDescriptor>).selectMostSpecificInEachOverridableGroup { this }
            .plus(nonCallables))
    }

    companion object {
        @JvmStatic
        fun createMostSpecificScope(
            message: String,
            types: Collection<AbstractKotlinType>
        ): ContentSource {
            val scopes = types
                .map { it.declarationDescriptor }
                .filterScopes()
            val scope = ChainedScope.chainScopes(message, scopes)
            // With zero or one scope the chained scope is returned as is, without the filtering
            // wrapper.
            if (scopes.size <= 1) return scope
            return MostSpecificMemberScope(message, scope)
        }
    }
}
