/*
 * Wraps a reflected annotation argument value in the subclass that matches its runtime type.
 */
package unnamed

/**
 * Represents an [Annotation] argument.
 **/
sealed class AnnotationArgument(override val name: Name?) : Named {
    companion object {
        /**
         * Enums are checked first; anything that is not an enum, annotation, array or class
         * becomes a NamedValue.
         */
        fun create(value: Any, name: Name?): AnnotationArgument = when {
            isEnumClass(value.javaClass) -> EnumIdentifier(name, value as Enum<*>)
            value is Annotation -> AnnotationHolder(name, value)
            value is Array<*> -> ObjectArrayValue(name, value)
            value is Class<*> -> ReflectedClass2(name, value)
            else -> NamedValue(name, value)
        }
    }
}
