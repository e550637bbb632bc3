/*
 * Wraps a classifier descriptor in a value holder that exposes it as a BaseSource. The descriptor
 * has to be a BaseSource, because create casts it. The holder reports no source file.
 */
package unnamed

object JavaSourceElementFactory : ItemFactory {
    override fun create(javaElement: ClassifierDescriptor): ValueHolder5 {
        // The cast throws ClassCastException for any descriptor that is not a BaseSource.
        return JavaSourceElement(javaElement as BaseSource)
    }

    class JavaSourceElement(private val javaElement: BaseSource) : ValueHolder5 {
        override val containingFile: SourceFile
            get() = SourceFile.NO_SOURCE_FILE

        override val value: BaseSource
            get() = javaElement

        override fun toString(): String = "${JavaSourceElement::class.java.name}: $value"
    }
}
