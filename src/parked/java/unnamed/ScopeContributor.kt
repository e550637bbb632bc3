/*
 * A package fragment provider that can also check for and add descriptors by fully qualified name.
 */
package unnamed

interface ScopeContributor : PackageFragmentProvider {
    fun containsDescriptor(fqName: FqName): Boolean
    fun addDescriptors(fqName: FqName, descriptors: MutableCollection<ServiceHost>)
}
