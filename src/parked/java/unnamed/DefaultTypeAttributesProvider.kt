/*
 * Turns an annotation group into an attribute set: empty when there are none, otherwise one
 * MergeableAnnotations wrapping the whole group. Target and container are ignored.
 */
package unnamed

object DefaultTypeAttributesProvider : AttributeConverter {

    override fun convert(
        annotations: AnnotationGroup,
        target: AttributeTarget?,
        container: AttributeContainer?
    ): AttributeSet {
        return if (annotations.isEmpty()) {
            AttributeSet.FACTORY.empty()
        } else {
            AttributeSet.FACTORY.create(listOf(MergeableAnnotations(annotations)))
        }
    }

}
