/*
 * Describes a class declaration for read-only inspection. It exposes the modifier flags (data,
 * inline, fun, expect, actual, annotation), constructors, fields, nested classes and classifiers,
 * the superclass, the companion object, and type and value parameters.
 */
package unnamed

interface ClassDescriptor2 : CombinedSpec, VisibilityOwner, TypeParameterOwner {
    val constructors: Collection<Typed>
    fun isData(): Boolean
    fun isInline(): Boolean
    fun isFun(): Boolean
    fun isExpect(): Boolean
    fun isActual(): Boolean
    fun getCompanionObject(): FqName?
    val fields: Collection<TypedDeclaration>
    fun nestedClasses(): Collection<NamedNode>
    fun superClass(): ClassDescriptor2?
    fun isAnnotation(): Boolean
    fun nestedClassifiers(): Collection<NestedClassDescriptor>
    fun typeParameters2(): Collection<Name>
    fun valueParameters(): Collection<CallableMember>
    fun constructorSequence(): Sequence<NamedNode>
    fun sealedSubclass(): ClassSourceKind?
}
