/*
 * Wraps a PropertyHolder; createRequest returns its type and ignores the module argument.
 */
package unnamed

class TypeValue(value: PropertyHolder) : ValueHolder4<PropertyHolder>(value) {
    override fun createRequest(module: DeclarationScope): AbstractKotlinType = value.getType()
}
