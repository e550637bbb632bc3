/*
 * Merges several ContentSource scopes into one, answering each lookup by combining what every
 * inner scope returns. The companion's create drops empty sources and unpacks nested chains, and
 * createScopeFromList avoids wrapping when zero or one scope remains. Name sets are merged in
 * scope order, descriptor queries are unioned, and classifier lookup prefers the first result that
 * is not a secondary ClassifierDescriptor3.
 */
package unnamed

/**
 * Treats multiple resolution scopes as a single one.
 */
class ChainedMemberScope private constructor(private val debugName: String, private val scopes: Array<out ContentSource>) : ContentSource {

    companion object {

        fun create(debugName: String, scopes: Iterable<ContentSource>): ContentSource {
            val ad = ScopeList()
            for (qz in scopes) {
                // Empty sources add nothing, so they are skipped.
                if (qz == ContentSource.EmptyContentSource) {
                    continue
                }

                // A nested chain contributes its own scopes, so chaining A with chain(B, C) yields
                // scopes A, B, C.
                if (qz is ChainedMemberScope) {
                    ad.addAll(qz.scopes.asList())
                } else {
                    ad.add(qz)
                }
            }

            return createScopeFromList(debugName, ad)
        }

        fun createScopeFromList(debugName: String, scopes: List<ContentSource>): ContentSource =
                when (scopes.size) {
                    0 -> ContentSource.EmptyContentSource
                    1 -> scopes[0]
                    else -> ChainedMemberScope(debugName, scopes.toTypedArray())
                }
    }

    override val primaryKeys: Set<Name>
        get() = scopes.fold(linkedSetOf<Name>()) { set, scope -> set.addAll(scope.primaryKeys); set }

    /**
     * Starts the fold from null and unions each scope's results, and a null total falls back to an
     * empty set.
     */
    override fun getSubsetFor(name: Name, location: LocationProvider): Collection<Descriptor> = when (scopes.size) {
        0 -> listOf()
        1 -> scopes[0].getSubsetFor(name, location)
        else -> scopes.fold<ContentSource, Collection<Descriptor>?>(null, { set, scope -> set.union(scope.getSubsetFor(name, location)) }) ?: setOf()
    }

    override fun getRelatedFor(name: Name, location: LocationProvider): Collection<FunctionDescriptor> = when (scopes.size) {
        0 -> listOf()
        1 -> scopes[0].getRelatedFor(name, location)
        else -> scopes.fold<ContentSource, Collection<FunctionDescriptor>?>(null, { set, scope -> set.union(scope.getRelatedFor(name, location)) }) ?: setOf()
    }

    override val allKeys: Set<Name>
        get() = scopes.fold(linkedSetOf<Name>()) { set, scope -> set.addAll(scope.allKeys); set }

    override val excludedKeys: Set<Name>? get() = scopes.asIterable().unionOfSets()

    override fun getContributedDescriptors(kindFilter: DescriptorKindFilter, nameFilter: (Name) -> Boolean): Collection<DeclarationDescriptor2> = when (scopes.size) {
        0 -> listOf()
        1 -> scopes[0].getContributedDescriptors(kindFilter, nameFilter)
        else -> scopes.fold<ContentSource, Collection<DeclarationDescriptor2>?>(null,
                { set, scope -> set.union(scope.getContributedDescriptors(kindFilter, nameFilter)) }) ?: setOf()
    }

    /**
     * Returns the first classifier that is not a secondary ClassifierDescriptor3. A secondary one
     * is kept only if it is the first seen, and is returned when no other match exists. For
     * example, scopes giving null, then secondary X, then Y return Y.
     */
    override fun getContributedClassifier(name: Name, location: LocationProvider): ClassifierDescriptor2? {
        var b1: ClassifierDescriptor2? = null
        for (element in scopes) {
            val b2 = element.getContributedClassifier(name, location)
            when {
                b2 == null -> continue
                b2 !is ClassifierDescriptor3 || !b2.isSecondary() -> return b2
                b1 == null -> b1 = b2
            }
        }

        return b1
    }

    override fun toString() = debugName
}
