/*
 * Describes a binary class together with its version-error data and release flags, labelled by the
 * class's fully qualified name and tied to no source file.
 */
package unnamed

class BinaryClassSourceElement(
        val binaryClass: BinarySink,
        val data: IncompatibleVersionErrorData<MetadataVersion>?,
        val preReleased: Boolean,
        val abiStability: ReleaseStability
): Labeled {

    override fun getLabel() = "Class '" + binaryClass.classId.fqName.asString() + "'"

    override fun getContainingFile(): SourceFile = SourceFile.NO_SOURCE_FILE

    override fun toString() = BinaryClassSourceElement::class.java.getSimpleName() + ": " + binaryClass

}
