/*
 * Converts annotations into an attribute set; both extra inputs are optional.
 */
package unnamed

interface AttributeConverter {
    fun toAttributes(
        annotations: ud,
        obtainSelectionHolder: SelectionHolder? = null,
        scopeForIsBeforeDescriptor: DeclarationDescriptor2? = null
    ): AttributeSet2
}
