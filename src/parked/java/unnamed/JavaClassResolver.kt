/*
 * Finds the descriptor for a Java class in up to three steps. Named source classes come from the
 * cache. Nested classes are resolved through their outer class. Any other class is looked up in
 * the first package fragment of its package.
 */
package unnamed

class JavaClassResolver(
    val packageFragmentProvider: PackageFragmentProvider2,
    private val javaResolverCache: JavaResolverCache
) {
    fun resolveClass(javaClass: JavaClass): ClassDescriptor2? {
        val fqName = javaClass.getFqName()
        // A cache miss returns null straight away, with no fallback to the later steps.
        if (fqName != null && javaClass.getLightClassOriginKind() == SourceKind.SOURCE) {
            return javaResolverCache.findClassDescriptor(fqName)
        }

        val outerClass = javaClass.outerClass
        if (outerClass != null) {
            // The outer class is resolved recursively, then this class is looked up by simple name
            // in its member scope.
            return resolveClass(outerClass)?.memberScope?.getContributedClassifier(javaClass.name, NoLookupLocation.FROM_JAVA_LOADER) as? ClassDescriptor2
        }

        // A top-level class without a qualified name cannot be located.
        if (fqName == null) {
            return null
        }

        // For a.b.C the fragments of a.b are fetched, and only the first one is searched.
        val packageFragments = packageFragmentProvider.getPackageFragments(fqName.parent())
        val firstOrNull = packageFragments.firstOrNull()
        if (firstOrNull == null) {
            return null
        }

        return firstOrNull.findClass(javaClass)
    }
}
