/*
 * Function descriptor backed by a FunctionProto, carrying the name resolver, type table,
 * requirement table and container source needed to read it. Its external, inline, suspend and
 * expect flags are fixed to false whatever the proto holds. Substituted copies keep every
 * proto-side table and take the new owner, kind, annotations and source.
 */
package unnamed

class ProtoFunctionDescriptor(
    containingDeclaration: ClassDescriptor,
    original: Disposable2?,
    annotations: Annotations,
    hasBody: Boolean,
    kind: CallableMember2.Kind,
    override val proto: FunctionProto,
    override val nameResolver: ResourceStrings,
    override val typeTable: TypeTable,
    val versionRequirementTable: RequirementSet,
    override val containerSource: Labeled?,
    source: SourceElement? = null,
) : ProtoCallableBase(containingDeclaration, original, annotations, hasBody, kind, source ?: SourceElement.DEFAULT),
    ThemeSelectionView {

    override val isExternal: Boolean
        get() = false

    override val isInline: Boolean
        get() = false

    override val isSuspend: Boolean
        get() = false

    override val isExpect: Boolean
        get() = false

    override fun createSubstitutedCopy(
        newOwner: DeclarationDescriptor2,
        original: ContainingDescriptor?,
        kind: CallableMember2.Kind,
        name: Name?,
        annotations: Annotations,
        source: SourceElement
    ): ProtoFunctionDescriptor {
        // The casts throw ClassCastException unless the new owner is a ClassDescriptor and the
        // original is a Disposable2 or null; the copy's original is then set to this descriptor's
        // original.
        return ProtoFunctionDescriptor(
            newOwner as ClassDescriptor,
            original as Disposable2?,
            annotations,
            hasBody,
            kind,
            proto,
            nameResolver,
            typeTable,
            versionRequirementTable,
            containerSource,
            source
        )
            .also { it.setOriginal(getOriginal()) }
    }
}
