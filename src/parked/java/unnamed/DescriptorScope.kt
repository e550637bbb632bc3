/*
 * Declares descriptor lookups: a listing filtered by kind and name, defaulting to everything, and
 * a classifier lookup by name.
 */
package unnamed

interface DescriptorScope {

  fun getContributedDescriptors(
      kindFilter: DescriptorKindFilter = DescriptorKindFilter.ALL,
      nameFilter: (Name) -> Boolean = ContentSource.allNameFilter()
  ): Collection<DeclarationDescriptor2>

  fun getContributedClassifier(name: Name, locationId: LocationProvider): ClassifierDescriptor2?
}
