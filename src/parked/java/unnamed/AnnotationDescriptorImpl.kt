/*
 * Describes an annotation by its qualified name and argument values. Its type is resolved lazily
 * by finding the class in builtIns and taking that class's default type, and its source is always
 * NO_SOURCE.
 */
package unnamed

class AnnotationDescriptorImpl(
    private val builtIns: KotlinBuiltIns,
    override val fqName: FqName,
    override val allValueArguments: Map<Name, ValueHolder4<*>>,
    val isSynthetic: Boolean = false) : PropertyHolder {
    companion object {

        fun resolveDefaultType(sq: AnnotationDescriptorImpl): SimpleType {
            return computeType(sq)
        }

        private fun computeType(sq: AnnotationDescriptorImpl): SimpleType {
            val cl = sq.builtIns.findClass(sq.fqName)
            val st = cl.defaultType
            return st

        }

    }

    override val source: SourceElement
        get() = SourceElement.NO_SOURCE

    /**
     * PUBLICATION lets concurrent first reads each compute the type, and only one result is kept.
     */
    private val type: Lazy<AbstractKotlinType> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        AnnotationDescriptorImpl.resolveDefaultType(this)
    }

    override fun getType(): AbstractKotlinType = type.value
}
