/*
 * Finds the built-in member that a function with a special name corresponds to, and the special
 * signature info for it. Both lookups search the descriptor with
 * DescriptorSearch.findFirstMatching for a match whose computed JVM signature is in
 * BuiltinMethods.specialSignatures().
 */
package unnamed

object SpecialBuiltinMembers : BuiltinMethods() {

    @JvmStatic
    fun findOriginalFunction(functionDescriptor: ContainingDescriptor): ContainingDescriptor? {
        // The name check is cheap and runs before any signature is computed; non-special names
        // give null at once.
        if (!functionDescriptor.name.isSpecialName)
            return null

        return DescriptorSearch.findFirstMatching(functionDescriptor) { isInSpecialList(it) } as ContainingDescriptor?
    }

    @JvmStatic
    val CallableMember2.specialSignature: BuiltinMethods.SpecialSignature?
        get() {
            // Method is not a candidate to be built-in
            if (!BuiltinMethods.specialNames().contains(name)) return null

            val candidateWithBuiltinNames = DescriptorSearch.findFirstMatching(this) {
                it is ContainingDescriptor && isInSpecialList(it)
            } ?: return null

            // The signature comes from the matched candidate, not the receiver, so an overriding
            // member resolves to its built-in's info.
            val signature = JvmSignatures.computeSignature(candidateWithBuiltinNames) ?: return null

            return BuiltinMethods.getSpecialSignatureInfo(signature)
        }

    private fun isInSpecialList(it: CallableMember2) = JvmSignatures.computeSignature(it) in BuiltinMethods.specialSignatures()

    val Name.isSpecialName: Boolean
        get() = this in BuiltinMethods.specialNames()

}
