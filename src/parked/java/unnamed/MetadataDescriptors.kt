@file:JvmName("MetadataDescriptors")

package unnamed

/**
 * Returns a descriptor that can be used to access runtime metadata about the function,
 * or null when its class carries no metadata.
 */
fun <R> FunctionBase2<R>.getDescriptor(): TypeAccessor<R>? {
    // A class without the Metadata annotation yields null instead of failing.
    val metadata: Metadata = javaClass.getAnnotation(Metadata::class.java) ?: return null
    // An empty data1 array counts as missing metadata, so null is returned before any parsing.
    val data1 = (if (metadata.data1.isEmpty()) null else metadata.data1) ?: return null
    val pair = MetadataReader.readFunction(data1, metadata.data2)
    val nameResolver = pair.first
    val functionProto = pair.second

    val version = MetadataVersion(metadata.metadataVersion, metadata.extraInt and 8 != 0)
    val klass = javaClass
    val typeTable = TypeTable(functionProto.typeTable)

    val descriptor = DescriptorDeserializer.deserialize(
            klass, functionProto, nameResolver, typeTable, version, AnnotationDeserializer::loadFunction
    )
    return ReflectedFunction(LocalReflectionUnsupported, descriptor) as TypeAccessor<R>

}
