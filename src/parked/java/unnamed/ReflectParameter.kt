/*
 * Describes a reflected parameter built from a type, raw annotations, an optional name and a
 * vararg flag. Annotation lookups go to ReflectJavaAnnotation over the stored array.
 */
package unnamed

class ReflectParameter(
        private val type: JavaType,
        private val reflectAnnotations: Array<Annotation>,
        private val name: String?,
        private val isVararg: Boolean
) : BaseSource(), ValueParameterDescriptor {
    override fun getType(): JavaType {
        return type
    }

    override fun declaresDefaultValue(): Boolean {
        return isVararg
    }

    override fun getName(): Name? {
        // A missing name stays null rather than becoming an identifier.
        return if (name != null) Name.identifier(name) else null
    }

    override fun toString(): String {
        // Prints the class name, a vararg prefix when flagged, the name ("null" when absent) and
        // the type.
        return ReflectParameter::class.java.name +
                ": " + (if (declaresDefaultValue()) "vararg " else "") + getName() + ": " + getType()
    }

    override fun isAnnotated(): Boolean = false

    override fun findAnnotation(fqName: FqName): AnnotationWrapper? {
        return ReflectJavaAnnotation.findAnnotation(reflectAnnotations, fqName)
    }

    override fun getAnnotations(): List<AnnotationWrapper> {
        return ReflectJavaAnnotation.getAnnotations(reflectAnnotations)
    }
}
