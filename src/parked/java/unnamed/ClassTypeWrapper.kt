/*
 * Wraps a ClassDescriptor2 and exposes its default type; equality and hash use only the
 * descriptor, so wrappers with different outermost links compare equal, and outermostType is the
 * wrapper itself when none is passed.
 */
package unnamed

internal open class ClassTypeWrapper(
        final override val classDescriptor: ClassDescriptor2,
        outermost: ClassTypeWrapper?,
) : TypeHolder, ClassDescriptorHolder {

    val outermostType = outermost ?: this

    val originalDescriptor = classDescriptor

    override val type: SimpleType get() = classDescriptor.defaultType

    override fun equals(other: Any?): Boolean {
        if (other !is ClassTypeWrapper) return false
        return classDescriptor == other.classDescriptor
    }

    override fun hashCode(): Int = classDescriptor.hashCode()
    override fun toString(): String = "Class{$type}"
}
