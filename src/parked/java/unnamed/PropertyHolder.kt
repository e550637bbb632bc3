/*
 * Describes an annotation-like value with a source, a type and named constant properties. By
 * default, primaryValue resolves the annotation class and returns its qualified name, or null when
 * there is no class or the class is an error value.
 */
package unnamed

interface PropertyHolder {
    val primaryValue: FqName?
        get() {
            val classDescriptor = DescriptorSearch.annotationClass(this)
                ?.let { if (ConstantValueFactory.isError(it)) null else it }
                ?: return null
            return DescriptorSearch.fqName(classDescriptor)
        }
    fun getSource(): SourceElementFactory
    fun getType(): KotlinType2
    fun getProperties(): Map<Name, ConstantValue<*>>
}
