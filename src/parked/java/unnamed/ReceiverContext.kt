/*
 * Passes the receiver type and attributes to ContextBase, exposes the nullable implicit receiver
 * as value, and prints only the descriptor.
 */
package unnamed

class ReceiverContext(
    val declarationDescriptor: DeclarationDescriptor,
    receiverType: AbstractKotlinType,
    implicitReceiver: Name?,
    attributes: TypeAttributes?
) : ContextBase(receiverType, attributes), ValueProvider {

    override val value: Name? = implicitReceiver

    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
