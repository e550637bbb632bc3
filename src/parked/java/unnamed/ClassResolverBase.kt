/*
 * Declares class-lookup hooks used during type resolution, with NoOpClassResolver as a default
 * that resolves nothing. The default finds no descriptors or aliases and treats no module or type
 * constructor as relevant. It takes supertypes straight from the descriptor's type constructor and
 * caches nothing.
 */
package unnamed

/** Auxiliary methods for class resolution */
abstract class ClassResolverBase : Transformer4() {
    abstract fun asSimpleType(type: KotlinType): AbstractKotlinType

    abstract fun findClassDescriptor(classId: ClassId): ClassDescriptor?

    abstract fun <S: ContentSource> getOrPutClass(classDescriptor: ClassDescriptor, compute: () -> S): S

    abstract fun getSupertypesOf(classDescriptor: ClassDescriptor): Collection<AbstractKotlinType>

    abstract fun isRelevantModule(moduleDescriptor: DeclarationScope): Boolean

    abstract fun isTypeConstructorRelevant(typeConstructor: SelectionHolder): Boolean

    abstract fun resolveTypeAlias(descriptor: DeclarationDescriptor2): ClassifierDescriptor2?

    object NoOpClassResolver : ClassResolverBase() {
        // An unchecked cast: a KotlinType that is not an AbstractKotlinType throws
        // ClassCastException.
        override fun asSimpleType(type: KotlinType) = type as AbstractKotlinType

        override fun findClassDescriptor(classId: ClassId): ClassDescriptor? = null

        // Runs compute on every call, so nothing is stored and each call builds a fresh value.
        override fun <S: ContentSource> getOrPutClass(classDescriptor: ClassDescriptor, compute: () -> S): S = compute()

        override fun getSupertypesOf(classDescriptor: ClassDescriptor): Collection<AbstractKotlinType> {
            return classDescriptor.typeConstructor.supertypes
        }

        override fun isRelevantModule(moduleDescriptor: DeclarationScope): Boolean = false
        override fun isTypeConstructorRelevant(typeConstructor: SelectionHolder): Boolean = false
        override fun resolveTypeAlias(descriptor: DeclarationDescriptor2): ClassDescriptor? = null
    }
}
