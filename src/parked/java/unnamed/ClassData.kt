package unnamed

/**
 * Data holder for a class that is to be deserialized from its binary representation.
 *
 * @param nameResolver the name resolver for the names of the class and its members
 * @param classProto the serialized class proto
 * @param metadataVersion the version of the metadata the class is serialized with
 * @param sourceElement the source element of the class
 */
data class ClassData(
    val nameResolver: NameResolver,
    val classProto: Metadata2,
    val metadataVersion: Version3,
    val sourceElement: SourceElement
)
