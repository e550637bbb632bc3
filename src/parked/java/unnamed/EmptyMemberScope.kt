/*
 * Serves as a content scope in which every lookup finds nothing. Name-based queries return empty
 * lists and the classifier lookup returns null. Both key sets are built from
 * getContributedDescriptors, keeping only FunctionDescriptor names in order. That method returns
 * an empty list here, so the key sets stay empty unless a subclass overrides it.
 */
package unnamed

abstract class EmptyMemberScope:ContentSource {
    override fun getSubsetFor(name: Name,
                              location: LocationProvider):Collection<Descriptor> {
        return emptyList()
    }
    override fun getRelatedFor(name: Name,
                               location: LocationProvider):Collection<FunctionDescriptor> {
        return emptyList()
    }

    override val primaryKeys : Set<Name>
        get() {
            // The mapping goes into a LinkedHashSet, so names keep the order of their first
            // appearance and duplicates are dropped.
            return getContributedDescriptors(DescriptorKindFilter.v, ListsUtil.acceptAll()).filterIsInstance<FunctionDescriptor>().mapTo(LinkedHashSet()) { it.name }
        }
    override val allKeys : Set<Name>
        get() {
            return getContributedDescriptors(DescriptorKindFilter.w, ListsUtil.acceptAll()).filterIsInstance<FunctionDescriptor>().mapTo(LinkedHashSet()) { it.name }
        }

    override val excludedKeys: Set<Name>?
        get() = null

    override fun getContributedClassifier(name: Name, location: LocationProvider):Classifier? {
        return null
    }

    override fun getContributedDescriptors(kindFilter:DescriptorKindFilter,
                                       nameFilter: (Name) -> Boolean): Collection<DeclarationDescriptor> = emptyList()
}
