/*
 * Annotation descriptor whose value arguments come from a function registered with c.settings.e
 * and read through the valueArgumentsLazy delegate.
 */
package unnamed

class LazyAnnotationDescriptor2(
    annotation: AnnotationUse,
    c: LazyJavaContext
) : AbstractAnnotationDescriptor(c, annotation, AppModules.MediaTypeGroups.H) {

    val valueArgumentsLazy: BooleanFunction0<Map<Name, ValueHolder4<Any>>> = c.settings.e { valueArgumentsOf(this) }

    override val allValueArguments: Map<Name, ValueHolder4<Any>> by valueArgumentsLazy

    public companion object {
        @Suppress("UNCHECKED_CAST")
        private fun valueArgumentsOf(b: LazyAnnotationDescriptor2): Map<Name, ValueHolder4<Any>> {
            val a = b.b()

            // A ChunkHolder contributes all of its chunks, and a single ResultPair is wrapped in a
            // one-element list. Any other value gives an empty map.
            val f = when {
                a is ChunkHolder -> AnnotationTargetMapper.createArrayValue(a.chunks)
                a is ResultPair -> AnnotationTargetMapper.createArrayValue(listOf(b.b()))
                else -> null
            }

            // The map has at most one entry, keyed by StandardNames2.d(), which is the same name
            // resolveTargetType looks up.
            return f?.let { mapOf(StandardNames2.d() to it) as Map<Name, ValueHolder4<Any>> }.orEmpty()
        }
    }
}
