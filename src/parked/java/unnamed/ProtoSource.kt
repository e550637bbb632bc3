/*
 * Groups the name resolver, type table and optional source element that are needed to read
 * metadata for either a package or a class. The sealed hierarchy allows only those two cases. A
 * class also links to its outer ClassSource, so nested classes form a chain up to the top-level
 * class.
 */
package unnamed

sealed class ProtoSource(
    val nameResolver: ResourceStrings,
    val typeTable: TypeTable,
    val sourceElement: SourceElement?
) {

    abstract val fqName: FqName

    override fun toString(): String = "${javaClass.simpleName}: $fqName"

    class PackageSource(
        override val fqName: FqName,
        nameResolver: ResourceStrings,
        typeTable: TypeTable,
        sourceElement: SourceElement?
    ) : ProtoSource(nameResolver, typeTable, sourceElement)

    class ClassSource(
        val classProto: Metadata2,
        nameResolver: ResourceStrings,
        typeTable: TypeTable,
        sourceElement: SourceElement?,
        val outerClass: ClassSource?
    ) : ProtoSource(nameResolver, typeTable, sourceElement) {
        /**
         * Resolved once at construction from the proto's name index, and fqName below is derived
         * from it.
         */
        val classId: ClassId = NameResolverUtil.getClassId(nameResolver, classProto.getFqName())
        /**
         * The flags pick the kind, and if the lookup yields null the kind defaults to CLASS.
         */
        val kind: Metadata2.MetadataKind =
            Schedulers2.CLASS_KIND[classProto.getFlags()] ?: Metadata2.MetadataKind.CLASS
        val isInner: Boolean = Schedulers2.IS_INNER[classProto.getFlags()]
        private val isInline: Boolean = Schedulers2.IS_INLINE[classProto.getFlags()]

        /**
         * Recomputed from classId on each access rather than stored.
         */
        override val fqName: FqName
            get() = classId.toFqName()
    }
}
