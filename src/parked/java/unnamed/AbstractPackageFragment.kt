/*
 * Abstract package fragment that holds a storage manager; subclasses supply initialization and the
 * member scope.
 */
package unnamed

abstract class AbstractStorageManager(
    fqName: FqName,
    val storageManager: StorageManager,
    module: DeclarationScope
) : PackageFragmentDescriptorImpl(module, fqName) {
    abstract fun initialize(components: DeserializationComponents)

    /**
     * Returns false unless the scope is a deserialized member scope.
     */
    open fun hasClassifierName(name: Name): Boolean {
        val scope = this.scope
        return scope is DeserializedMemberScope && name in scope.classifierNames
    }

    abstract val `memberScope`: ClassDataSource

}
