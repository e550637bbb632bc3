/*
 * Merges several ClassBuilderExtension instances into one by forwarding each call to every inner
 * extension in list order. Queries that return lists join the inner results together and keep
 * duplicates. The add methods let every extension write into the same shared result collection.
 * resolveType passes the property through the extensions in turn, so each one receives the
 * previous one's output.
 */
package unnamed

class CompositeScope(private val inner: List<ClassBuilderExtension>): ClassBuilderExtension {

    override fun addDeclarations(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<FunctionDescriptor>,
        c: LazyJavaContext
    ) {
        // All extensions append to one shared result, so a later extension sees what the earlier
        // ones added.
        inner.forEach { it.addDeclarations(thisDescriptor, name, result, c) }
    }

    override fun getSupertypes(thisDescriptor: ClassDescriptor, c: LazyJavaContext): List<Name>
            = mutableListOf<Name>().apply {
                for (scope in inner)
                    // Names are appended in inner order, so a name returned by two extensions
                    // appears twice.
                    addAll(scope.getSupertypes(thisDescriptor, c))
            }

    override fun getMembers(thisDescriptor: ClassDescriptor, c: LazyJavaContext): List<Name>
            = mutableListOf<Name>().apply {
                for (scope in inner)
                    addAll(scope.getMembers(thisDescriptor, c))
            }

    override fun addNestedDeclarations(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<FunctionDescriptor>,
        c: LazyJavaContext
    ) {
        inner.forEach { it.addNestedDeclarations(thisDescriptor, name, result, c) }
    }

    override fun resolveType(
        thisDescriptor: ClassDescriptor,
        propertyDescriptor: PropertyDescriptor,
        c: LazyJavaContext
    ): PropertyDescriptor {
        // With an empty inner list, the property comes back unchanged. Otherwise order matters,
        // because each extension sees the changes made before it.
        var prop = propertyDescriptor
        for (scope in inner)
            prop = scope.resolveType(thisDescriptor, prop, c)
        return prop
    }

    override fun getCompanionMembers(thisDescriptor: ClassDescriptor, c: LazyJavaContext): List<Name>
            = mutableListOf<Name>().apply {
        for (scope in inner)
            addAll(scope.getCompanionMembers(thisDescriptor, c))
    }

    override fun addAnnotations(thisDescriptor: ClassDescriptor, result: MutableList<ConstructorDescriptor>, c: LazyJavaContext) {
        inner.forEach { it.addAnnotations(thisDescriptor, result, c) }
    }

    override fun addConstructors(thisDescriptor: ClassDescriptor, name: Name, result: MutableList<ClassDescriptor>, c: LazyJavaContext) {
        inner.forEach { it.addConstructors(thisDescriptor, name, result, c) }
    }
}
