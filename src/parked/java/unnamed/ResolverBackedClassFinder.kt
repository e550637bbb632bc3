/*
 * Resolves Java classes to descriptors by delegating to a resolver. Calling resolve before that
 * resolver is set throws UninitializedPropertyAccessException.
 */
package unnamed

class ResolverBackedClassFinder : ItemResolver {

    // Assigned after construction.
    lateinit var resolver: JavaClassResolver
    override fun resolve(javaClass: JavaClass): ClassDescriptor2? {
        return resolver.resolveClass(javaClass)
    }
}
