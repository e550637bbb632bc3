/*
 * Declares a factory contract; object b implements a by building a LazyPackageViewDescriptor from
 * the module, name and storage manager, and the companion holds a ResolutionAnchorKey typed to
 * this interface.
 */
package unnamed

interface PackageViewDescriptorFactory {
    fun a(module: ModuleDescriptor, fqName: FqName, storageManager: StorageManager2): ItemList

    object b : PackageViewDescriptorFactory {
        override fun a(module: ModuleDescriptor, fqName: FqName, storageManager: StorageManager2): ItemList
                = LazyPackageViewDescriptor(module, fqName, storageManager)
    }

    companion object {
        val b = ResolutionAnchorKey<PackageViewDescriptorFactory>("PackageViewDescriptorFactory")
    }
}
