/*
 * Callback that receives a ClassDescriptor; NoOp is an implementation that ignores it.
 */
package unnamed

interface ClassDescriptorVisitor
{
    fun visitClassDescriptor(classDescriptor: ClassDescriptor)
    object NoOp : ClassDescriptorVisitor
    {
        override fun visitClassDescriptor(classDescriptor: ClassDescriptor)
        {
        }
    }
}
