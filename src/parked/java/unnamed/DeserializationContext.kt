/*
 * Holds the shared inputs for deserializing one declaration's members: components, name resolver,
 * type table, version-requirement table and metadata version. Construction builds a type
 * deserializer chained to the parent one, then an annotation deserializer, and both are given this
 * context. createChildContext makes a nested context for another declaration that uses this one's
 * type deserializer as its parent.
 */
package unnamed

class DeserializationContext(
    val components: DeserializationComponents,
    val nameResolver: ResourceStrings,
    val containingDeclaration: DeclarationDescriptor2,
    val typeTable: TypeTable,
    val versionRequirementTable: RequirementSet,
    val metadataVersion: Version3,
    val outerContext: Labeled?,
    parentTypeDeserializer: TypeDeserializer?,
    typeParameters: List<ProtoTypeParameter>
) {

    val typeDeserializer: TypeDeserializer
    val annotationDeserializer: AnnotationDeserializer

    val module: StateFactory
        get() = components.stateFactory

    /**
     * typeDeserializer is assigned before annotationDeserializer, and both receive this while
     * construction is still running.
     */
    init {
        val typeParameterDescription = "Deserializer for \"${containingDeclaration.name}\""
        // A fixed fallback text is used when there is no outer context or its label is null.
        val typeDeserializerContextString = outerContext?.label ?: "[container not found]"
        typeDeserializer = TypeDeserializer(this, parentTypeDeserializer, typeParameters, typeParameterDescription, typeDeserializerContextString)
        annotationDeserializer = AnnotationDeserializer(this)
    }

    /**
     * The child shares components and outerContext with this context and takes this
     * typeDeserializer as its parent. The passed version requirement table is kept only if
     * VersionRequirementCheck accepts metadataVersion; otherwise this context's table is reused.
     */
    fun createChildContext(
        descriptor: DeclarationDescriptor2,
        typeParameterProtos: List<ProtoTypeParameter>,
        nameResolver: ResourceStrings = this.nameResolver,
        typeTable: TypeTable = this.typeTable,
        versionRequirementTable: RequirementSet = this.versionRequirementTable,
        metadataVersion: Version3 = this.metadataVersion
    ): DeserializationContext = DeserializationContext(
        components,
        nameResolver,
        descriptor,
        typeTable,
        if (VersionRequirementCheck.isSupported(metadataVersion)) versionRequirementTable else this.versionRequirementTable,
        metadataVersion,
        outerContext,
        typeDeserializer,
        typeParameterProtos
    )
}
