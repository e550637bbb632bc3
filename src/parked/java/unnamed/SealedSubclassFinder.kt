/*
 * Collects the subclasses of a sealed class that AnnotationMapper.isDirectSubclass accepts, from
 * the enclosing container's repository and from the class's own nested classes, and returns them
 * sorted by fully qualified name. getSealedSubclasses chooses where to search and calls
 * collectSealedSubclasses, which walks a scope's classifiers, swaps placeholders for the
 * classifier the scope holds, keeps matching subclasses and recurses into nested scopes when deep
 * is set. One LinkedHashSet is shared across the whole recursion, so a class found by both
 * searches is kept once.
 */
package unnamed

object SealedSubclassFinder : ViewStateBase() {

    fun getSealedSubclasses(sealedClass: ClassDescriptor, deep: Boolean): Collection<ClassDescriptor> {
        // A class that is not sealed gives an empty list without any search.
        if (sealedClass.getModality() !== Modality.SEALED) return emptyList()
        val result = LinkedHashSet<ClassDescriptor>()
        // With deep, the nearest ancestor that is a ServiceHost is used; otherwise the direct
        // container is used, and it is skipped unless it is a ServiceHost.
        val containerSource: DeclarationDescriptor2? = if (deep) {
            sealedClass.parents().firstOrNull { it is ServiceHost }
        } else {
            sealedClass.getContainingDeclaration()
        }
        if (containerSource is ServiceHost) {
            val classDataFinder = containerSource.repository
            collectSealedSubclasses(sealedClass, result, classDataFinder, deep)
        }
        val memberScope = sealedClass.getUnsubstitutedInnerClassesScope()
        // Nested classes are always searched recursively, whatever deep says.
        collectSealedSubclasses(sealedClass, result, memberScope, deep = true)
        return result.sortedWith(SealedSubclassComparator())
    }

    @JvmStatic
    fun collectSealedSubclasses(
        sealedClass: ClassDescriptor,
        result: LinkedHashSet<ClassDescriptor>,
        container: ContentSource,
        deep: Boolean
    ) {
        container
            .getContributedDescriptors(DescriptorKindFilter.CLASSIFIERS)
            .forEach li@ { descriptor ->
                if (descriptor !is ClassDescriptor) return@li
                var candidate: ClassDescriptor? = descriptor

                // A placeholder is replaced by the classifier the scope holds under the same name
                if (descriptor.isPlaceholder()) {
                    val scope = container

                    val classifier = scope.getContributedClassifier(
                        descriptor.name, NoLookupLocation.WHEN_GET_ALL_DESCRIPTORS
                    )

                    // A type alias stands for the class it expands to; any other classifier drops
                    // the descriptor.
                    candidate = when (classifier) {
                        is ClassDescriptor -> classifier
                        is TypeAliasDescriptor -> classifier.getClassDescriptor()
                        else -> null
                    }
                }

                if (candidate == null) return@li

                if (AnnotationMapper.isDirectSubclass(candidate, sealedClass)) {
                    result.add(candidate)
                }

                if (deep) {
                    val memberScope = candidate.getUnsubstitutedInnerClassesScope()
                    collectSealedSubclasses(sealedClass, result, memberScope, deep = true)
                }
            }
    }


    class SealedSubclassComparator : Comparator<ClassDescriptor> {
        override fun compare(o1: ClassDescriptor, o2: ClassDescriptor): Int =
            ComparatorUtils.compareValues(o1.fqName().asString(), o2.fqName().asString())
    }
}
