/*
 * Declares a descriptor scope with key sets and name-and-location lookups, a shared predicate that
 * accepts every name, and an empty implementation.
 */
package unnamed

/**
 * Scope that lists the names it knows and looks up descriptors by name.
 */
interface ContentSource: DescriptorScope {
    val primaryKeys: Set<Name>

    fun getSubsetFor(name: Name, location: LocationProvider): Collection<@JvmWildcard Descriptor>

    fun getRelatedFor(name: Name, location: LocationProvider): Collection<@JvmWildcard SimpleFunctionDescriptor>

    val allKeys: Set<Name>
    val excludedKeys: Set<Name>?

    companion object {
        val allowAllPredicate: (Name) -> Boolean = { true }
    }

    /**
     * Overrides all three key sets to return empty sets, so excludedKeys is empty here rather than
     * null.
     */
    object EmptyContentSource : EmptyMemberScope() {
        override val primaryKeys get() = emptySet<Name>()
        override val excludedKeys get() = emptySet<Name>()
        override val allKeys get() = emptySet<Name>()
    }
}
