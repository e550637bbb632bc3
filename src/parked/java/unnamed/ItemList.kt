/*
 * Describes a list with a summary, its items, a placeholder, an emptiness check and a style.
 */
package unnamed

interface ItemList : DeclarationDescriptor2 {
    fun getSummary(): ContentSource

    fun getItemsList(): List<ServiceHost>

    fun getPlaceholder(): DeclarationScope
    fun isEmpty(): Boolean
    fun getStyle(): ListStyle
}
