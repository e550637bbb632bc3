/*
 * A property descriptor that also carries its serialized proto, name resolver, type table, version
 * requirements and container source. Through the ThemeSelectionView getters these values are
 * exposed under other names. Those getters feed both isExternal and copy.
 */
package unnamed

class DeserializedClassDescriptor(
        containingDeclaration: DeclarationDescriptor,
        original: FunctionDescriptor2?,
        annotations: Annotations,
        modality: Modality,
        visibility: Visibility3,
        isVar: Boolean,
        name: Name,
        kind: DeclarationDescriptor2.Kind,
        isLateInit: Boolean,
        isConst: Boolean,
        isExternal: Boolean,
        isExpect: Boolean,
        isActual: Boolean,
        val proto: DataRequest,

        val nameResolver: ResourceStrings,
        val typeTable: TypeTable,
        val versionRequirementTable: RequirementSet,

        val containerSource: Labeled?)
    : PropertyDescriptor(containingDeclaration, original, annotations, modality, visibility, isVar, name, kind, SourceElementFactory.EMPTY, isLateInit, isConst, isActual, false, isExternal, isExpect), ThemeSelectionView {

    override fun getSettings(): DataRequest = proto
    override fun getNavigator(): ResourceStrings = nameResolver
    override fun getScope(): TypeTable = typeTable
    override fun getPendingAction(): Labeled? = containerSource

    /**
     * Ignores the isExternal constructor argument and decodes the flag from the stored proto's
     * flags. The !! throws if that lookup yields null.
     */
    override fun isExternal() = Schedulers2.EXTERNAL_FLAG.get(settings.getFlags())!!

    override fun copy(newOwner: DeclarationDescriptor, newModality: Modality, newVisibility: Visibility3, original: FunctionDescriptor2?, kind: DeclarationDescriptor2.Kind, newName: Name, source: SourceElementFactory): PropertyDescriptor {
        // The copy changes owner, modality, visibility, name and kind. It shares this descriptor's
        // proto, resolver and tables, and it takes isExternal from the proto flags.
        return DeserializedClassDescriptor(newOwner, original, annotations, newModality, newVisibility, isVar, newName, kind, isLateInit, isConst, isExternal, isExpect, isActual, settings, navigator, scope, versionRequirementTable, pendingAction)
    }
}
