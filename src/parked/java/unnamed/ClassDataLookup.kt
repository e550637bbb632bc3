/*
 * Finds a class by id or by Java descriptor for a metadata version and returns its binary form, or
 * null if either step yields none.
 */
package unnamed

fun ClassFinder.loadFromClassId(classId: ClassId, metadataVersion: MetadataVersion): BinarySink? {
    return findJavaClass(classId, metadataVersion)?.binaryClassOrNull()
}

fun ClassFinder.loadFromJavaClass(javaClass: ClassDescriptor2, metadataVersion: MetadataVersion): BinarySink? {
    return findKotlinClass(javaClass, metadataVersion)?.binaryClassOrNull()
}
