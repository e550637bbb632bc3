/*
 * Singleton marker descriptor: its source, type and properties all throw through fail(), so only
 * its presence and identity carry meaning.
 */
package unnamed

object EnhancedTypeDescriptor : PropertyHolder {
    override val source: SourceElement
        get() = fail()
    override val type: AbstractKotlinType
        get() = fail()
    override val properties: Map<Name, ValueHolder4<*>>
        get() = fail()

    override fun toString() = "[EnhancedType]"

    fun fail(): Nothing =
            throw IllegalStateException("No methods should be called on this descriptor. Only its presence matters")
}
