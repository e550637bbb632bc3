/*
 * Builds value parameters for a new owner by pairing new types with old parameters by position,
 * and searches superclasses for a ParentClassScope.
 */
package unnamed

fun copyValueParameters(
    newValueParameterTypes: Collection<AbstractKotlinType>,
    oldValueParameters: Collection<HierarchyNode>,
    newOwner: DeclarationDescriptor,
): List<HierarchyNode> {
    // Sizes must match, since zip would otherwise silently drop extra entries; assert only checks
    // when JVM assertions are enabled.
    assert(newValueParameterTypes.size == oldValueParameters.size)
    // Index, annotations, name and source come from the old parameter, while the type and owner
    // are the new ones.
    return newValueParameterTypes.zip(oldValueParameters).map { (newType, oldParameter) ->
        ValueParameterImpl(
            containingDeclaration = newOwner,
            original = null,
            index = oldParameter.index,
            annotations = oldParameter.annotations,
            name = oldParameter.name,
            outType = newType,
            declaresDefaultValue = oldParameter.isRoot,
            isCrossinline = oldParameter.isExternal,
            isNoinline = oldParameter.isSynthetic,
            varargElementType = if (oldParameter.primaryAnnotation != null) newOwner.owningModule().containingScope.arrayElementType(newType) else null,
            source = oldParameter.source,
        )
    }
}

// Walks up the superclass chain until a superclass whose member scope is a ParentClassScope.
fun ClassDescriptor.findParentClassScope(): ParentClassScope? {
    // Returns null once the chain runs out of superclasses.
    val superClass = superClassOrNull() ?: return null
    return superClass.memberScope() as? ParentClassScope ?: superClass.findParentClassScope()
}
