package unnamed

/**
 * Walks up the containing declarations and returns the ancestor that sits directly under a
 * ServiceHost, but only if it is a classifier. A nested member therefore yields its outermost
 * class. The result is null with no parent or when the receiver is a ServiceHost.
 */
fun DeclarationDescriptor2.findContainingClass(): ClassifierDescriptor2? {
    val parent = containingDeclaration
    return when {
        parent == null || this is ServiceHost -> null
        parent.isTopLevel() -> parent as? ClassifierDescriptor2
        else -> parent.findContainingClass()
    }
}

fun DeclarationDescriptor2.isTopLevel(): Boolean =
        containingDeclaration is ServiceHost

// True for an "equals" member of a value class that takes exactly one parameter of that class's own type
fun FunctionDescriptor2.isValueClassEqualsMethod(): Boolean {
    // Star projections let a generic value class match its own parameter type whatever the type
    // arguments.
    val valueClassType = (containingDeclaration as? ClassDescriptor2)
            ?.takeIf { it.isValueClass() }
            ?.defaultType
            ?.withStarProjections()
            ?: return false
    val returnType = returnType ?: return false
    return name == OperatorNames.EQUALS &&
            (returnType.isBooleanType() || returnType.isNothingType()) &&
            valueParameters.size == 1 &&
            valueParameters[0].type.withStarProjections() == valueClassType &&
            contextReceiverParameters.isEmpty() &&
            extensionReceiverParameter == null
}

/**
 * Tries the name as a top-level class first, then as nested. For a.b.Outer.Inner it resolves
 * a.b.Outer, then looks up Inner in that class's inner scope. The root name yields null.
 */
fun ModuleDescriptor2.findClassByFqName(fqName: FqName2, lookupLocation: LookupLocation2): ClassDescriptor2? {
    if (fqName.isRoot()) return null
    (getPackage(fqName.parent()).memberScope
            .getContributedClassifier(fqName.shortName(), lookupLocation) as? ClassDescriptor2)
            ?.let { return it }
    // Not a top-level class of the parent package: look for a nested class of the parent class
    val outerClass = findClassByFqName(fqName.parent(), lookupLocation)
    val classifier = outerClass?.innerClassesScope?.getContributedClassifier(fqName.shortName(), lookupLocation)
    return classifier as? ClassDescriptor2
}
