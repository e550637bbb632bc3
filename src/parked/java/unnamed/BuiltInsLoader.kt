/*
 * Defines the factory for built-ins and locates its implementation through
 * java.util.ServiceLoader, which reads META-INF/services entries with the interface's own class
 * loader. The companion resolves that lookup lazily on the first read of builtInsLoader and keeps
 * the result.
 */
package unnamed

import java.util.ServiceLoader

interface BuiltInsLoader {

    fun createBuiltIns(
        storageManager: StateFactory,
        moduleDescriptor: DeclarationScope,
        classDescriptorFactories: Iterable<AnnotationResolver>,
        platformDependentDeclarationFilter: ClassifierFilter,
        additionalClassPartsProvider: ClassPartsProvider, isAdditionalBuiltInsFeatureSupported: Boolean
    ): B81

    companion object {

        private fun findBuiltInsLoader(): BuiltInsLoader {
            val builtInsLoaders = ServiceLoader.load(
                BuiltInsLoader::class.java,
                BuiltInsLoader::class.java.classLoader
            )

            // Only the first registered implementation is used, and finding none throws
            // IllegalStateException via error.
            return builtInsLoaders.firstOrNull()
                ?: error(
                    "No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application " +
                            "and that the Java virtual machine is not running under a security manager"
                )
        }

        private val builtInsLoaderHolder: Lazy<BuiltInsLoader> =
            LazyFactory.createLazy(LazyMode.PUBLICATION) { findBuiltInsLoader() }

        val builtInsLoader: BuiltInsLoader
            get() = builtInsLoaderHolder.value
    }
}
