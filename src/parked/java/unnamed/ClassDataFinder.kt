/*
 * Indexes class protos by resolved ClassId once, then builds ClassData on each lookup.
 */
package unnamed

/**
 * Ищет данные классов из [proto] по идентификатору класса.
 */
class ClassDataFinder(
    proto: Metadata2Holder,
    private val nameResolver: ResourceStrings,
    private val metadataVersion: Version3,
    private val classSource: (ClassId) -> SourceElement
) : ClassDataSource {

    /**
     * If two protos resolve to the same ClassId, associateBy keeps the later one.
     */
    private val classesById = proto.class_List.associateBy { classProto ->
        nameResolver.getClassId(classProto.fqName)
    }

    override fun findClass(classId: ClassId): ClassData? {
        // An unknown id returns null without calling classSource.
        val classProto = classesById[classId] ?: return null
        return ClassData(nameResolver, classProto, metadataVersion, classSource(classId))
    }

    val classIds: Collection<ClassId>
        get() = classesById.keys
}
