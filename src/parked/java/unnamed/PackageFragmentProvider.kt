/*
 * Looks up package fragments by name and lists the subpackages of a package, filtered by name.
 */
package unnamed

interface PackageFragmentProvider {
    fun getPackageFragments(fqName: FqName): List<ServiceHost>

    fun getSubPackagesOf(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName>
}
