/*
 * Pairs a class descriptor with a receiver type as context, printed as the type followed by the
 * descriptor.
 */
package unnamed

class ClassReceiver(val classDescriptor: ClassDescriptor, receiverType: KotlinType, override val outerContext: Name?, typeAttributes: TypeAttributes?) : ContextBase(receiverType,typeAttributes) ,ValueProvider{

    override fun toString(): String {
        return "$type: Ctx { $classDescriptor }"
    }
}
