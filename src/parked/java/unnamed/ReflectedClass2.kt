/*
 * Wraps a Class as an annotation argument whose source comes from JavaType.create.
 */
package unnamed

class ReflectedClass2(name: Name?, val klass: Class<*>) : AnnotationArgument(name, null), MediaProvider {

    override fun getSource(): SharedMediaSource = JavaType.create(klass)
}
