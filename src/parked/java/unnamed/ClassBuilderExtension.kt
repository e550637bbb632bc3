/*
 * Defines how a class's description can be extended. Given a ClassDescriptor and a ScopeContext,
 * implementers report the names of supertypes, members and companion members, add function
 * declarations to a collection the caller supplies, and resolve a property's type. The companion
 * holds one shared CompositeScope built from an empty list.
 */
package unnamed

interface ClassBuilderExtension {
    fun getSupertypes(classDescriptor: ClassDescriptor, context: ScopeContext): List<Name>

    fun getMembers(classDescriptor: ClassDescriptor, context: ScopeContext): List<Name>

    /**
     * Declarations are appended to the caller's result collection; nothing is returned.
     */
    fun addDeclarations(classDescriptor: ClassDescriptor, name: Name, result: MutableCollection<FunctionDescriptor>, context: ScopeContext)

    fun addNestedDeclarations(classDescriptor: ClassDescriptor, name: Name, result: MutableCollection<FunctionDescriptor>, context: ScopeContext)

    fun addConstructors(classDescriptor:ClassDescriptor, name: Name, result: List<ClassDescriptor>, context: ScopeContext)

    fun resolveType(classDescriptor: ClassDescriptor, type: PropertyDescriptor, context: ScopeContext): PropertyDescriptor

    fun getCompanionMembers(classDescriptor: ClassDescriptor, context: ScopeContext): List<Name>

    fun addAnnotations(classDescriptor: ClassDescriptor, annotations: List<ConstructorDescriptor>, context: ScopeContext)

    companion object {
        /** An empty extension, as the companion constant. */
        val empty_scope: CompositeScope = CompositeScope(emptyList())
    }
}
