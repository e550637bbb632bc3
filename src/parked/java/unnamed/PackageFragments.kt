/*
 * Extensions that collect a package's fragments from a source. They use an
 * OptimizedPackageFragmentSource's own methods when the source is one, and a plain lookup
 * otherwise.
 */
package unnamed

fun PackageFragmentSource.addPackageFragments(fqName: FqName, packageFragments: MutableCollection<PackageFragment>) {
    if (this is OptimizedPackageFragmentSource) {
        this.addDescriptors(fqName, packageFragments)
        return
    }
    packageFragments.addAll(findPackageFragments(fqName))
}

fun PackageFragmentSource.isPackageEmpty(fqName: FqName): Boolean {
    if (this is OptimizedPackageFragmentSource) {
        return this.containsDescriptor(fqName)
    }
    return getPackageFragments(fqName).isEmpty()
}

/**
 * Returns a new list on each call, filled through addPackageFragments, so callers may change it
 * freely.
 */
fun PackageFragmentSource.getPackageFragments(fqName: FqName): List<PackageFragment> {
    val result = ArrayList<PackageFragment>()
    addPackageFragments(fqName, result)
    return result
}
