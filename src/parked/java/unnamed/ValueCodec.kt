/*
 * Contract for codecs that write a type against a class descriptor, read a value, name or string
 * back, and approximate or merge types.
 */
package unnamed

interface ValueCodec<T : Any> {
    fun write(type: AbstractKotlinType, csn: ClassDescriptor)
    fun read(csn: ClassDescriptor): T?
    fun readName(csn: ClassDescriptor): String?
    fun approximate(type: AbstractKotlinType): AbstractKotlinType?
    fun readString(csn: ClassDescriptor): String?
    fun merge(types: Collection<AbstractKotlinType>): AbstractKotlinType
}
