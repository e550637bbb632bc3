/*
 * A class-finder contract that looks classes up either by Java class or by class id, each with a
 * required metadata version, and returns a FindResult or null. FoundClass carries a BinarySink and
 * optional bytes, while NoClassResult carries neither.
 */
package unnamed

interface ClassFinder : ClassFinderBase {
    fun findKotlinClass(javaClass: JavaClass, requiredMetadataVersion: MetadataVersion): FindResult?

    fun findJavaClass(classId: ClassId, requiredMetadataVersion: MetadataVersion): FindResult?

    sealed class FindResult {
        class FoundClass(val kotlinJvmBinaryClass: BinarySink, val bytes: ByteArray? = null) : FindResult()

        class NoClassResult : FindResult() {
            fun getBytes(): ByteArray {
                throw NullPointerException()
            }
        }

        val binaryClassOrNull: BinarySink?
            get() = (this as? FoundClass)?.kotlinJvmBinaryClass
    }
}
