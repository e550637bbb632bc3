/*
 * Builds a deserialization context for the classes that a given class loader can reach. create
 * pairs a class finder for that loader with a second finder for the loader that loaded Unit, then
 * keeps the module's deserialization components and a package part cache. builtIns is fetched from
 * the components each time it is read.
 */
package unnamed

class RuntimeModuleContext private constructor(val descriptor: DeserializationComponents, val resolver: PackagePartCache) {
    val builtIns: DeclarationScope get() = descriptor.declarationScope()

    companion object {
        fun create(classLoader: ClassLoader): RuntimeModuleContext {
            val kotlinClassFinder = ReflectiveKotlinClassFinder(classLoader)
            val moduleData =
                    ModuleDataFactory.create(kotlinClassFinder, ReflectiveKotlinClassFinder(Unit::class.java.classLoader), ClassLoaderFinder(classLoader), "runtime module for $classLoader", ModuleErrorReporter, JavaSourceElementFactory)
            val resolver = moduleData.deserializer().components()
            val container = PackagePartCache(moduleData.packageProvider(), kotlinClassFinder)
            return RuntimeModuleContext(resolver, container)
        }
    }
}
