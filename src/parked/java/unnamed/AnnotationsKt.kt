/*
 * Adds two extensions on annotation arrays. One wraps every element in order; the other wraps only
 * the first annotation whose class resolves to the given qualified name, or returns null if none
 * does.
 */
package unnamed

fun Array<Annotation>.wrapAnnotations(): List<AnnotationWrapper> {
    val length = this.size
    // Capacity matches the array size, so the list never grows.
    val destination = ArrayList<AnnotationWrapper>(length)
    var i = 0

    while (i < length) {
        val item = this[i]
        destination.add(AnnotationWrapper(item))
        ++i
    }

    return destination
}

fun Array<Annotation>.findAnnotation(fqName: FqName): AnnotationWrapper? {
    var found: Annotation? = null
    for (item in this) {
        val lhs = ClassLoaders.classIdOf(
            ReflectionHelper.kotlinClass(
                ReflectionHelper.annotationType(item)
            )
        ).asSingleFqName()
        if (lhs == fqName) {
            found = item
            break
        }
    }

    return if (found != null) AnnotationWrapper(found) else null
}
