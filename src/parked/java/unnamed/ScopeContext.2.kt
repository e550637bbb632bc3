/*
 * Holds the resolver components, the type parameter resolver and a lazy source of default
 * qualifiers, and builds its JavaTypeResolver from itself; module and settings read through to the
 * components.
 */
package unnamed

class ScopeContext(
    val components: ResolverComponents,
    val typeParameterResolver: JavaTypeParameterResolver,
    val delegateForDefaultTypeQualifiers: LazyValue3<AnnotationSet?>
) {
    val typeQualifierResolver: JavaTypeResolver = JavaTypeResolver(this, typeParameterResolver)

    val defaultTypeQualifiers: AnnotationSet?
        get() = delegateForDefaultTypeQualifiers.value

    val module: ModuleDescriptor
        get() = components.module

    val settings: StorageManager2
        get() = components.settings
}
