/*
 * Looks up a class by its id through the finder, returns null when none is found, and otherwise
 * passes it to the resolver.
 */
package unnamed

class ClassIdResolver(private val kotlinClassFinder: nG0, private val deserializedDescriptorResolver: N10) : FA {
    override fun a(classId: PA): EA? {
        val kotlinClass = oG0.a(kotlinClassFinder, classId, deserializedDescriptorResolver.f().g().f())
            ?: return null
        // Consistency check whose result is not used
        kotlinClass.a() == classId
        return deserializedDescriptorResolver.l(kotlinClass)
    }
}
