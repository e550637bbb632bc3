/*
 * Wraps a Java Class as a classifier type with an empty annotation list. Its type is null for
 * void; otherwise it is looked up by class name in JavaPrimitiveKind.
 */
package unnamed

public class ReflectJavaClass(reflectType: Class<*>) : ReflectJavaType(), ReflectJavaClassifierType {
    private var _hasAnnotation: Boolean = false

    public override val javaType: Class<*> = reflectType

    public override val annotations: Collection<ReflectJavaAnnotation> = emptyList()

    public override val annotated: Boolean
        get() = _hasAnnotation


    public override val type: PsiType?
        get() {
            val jt = this.javaType
            if (jt == Void.TYPE) return null
            return JavaPrimitiveKind.get(this.javaType.name).primitiveType
        }

}
