/*
 * Describes a value parameter: its owner, position, inline modifiers, vararg status and original.
 * overrides narrows the inherited return type, and copyWith gives one for a new owner, name and
 * index.
 */
package unnamed

interface ValueParameterDescriptor : VariableDescriptor, ParameterDescriptor {
    fun getContainingDeclaration(): CallableDescriptor

    fun getIndex(): Int

    val isCrossinline: Boolean

    val isNoinline: Boolean

    fun getPrimaryAnnotation(): KotlinType2?

    fun isVararg(): Boolean

    fun getOriginal(): ValueParameterDescriptor

    override fun overrides(): Collection<ValueParameterDescriptor>

    fun copyWith(
            newOwner: CallableDescriptor,
            newName: Name,
            newIndex: Int
    ): ValueParameterDescriptor
}
