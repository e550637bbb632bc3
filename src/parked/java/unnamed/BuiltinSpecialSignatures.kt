/*
 * Matches functions by JVM signature against the signature table in BuiltinMethods.
 * getBuiltinSignature returns the matching entry, or null when no signature can be computed.
 * hasSpecialSignature also requires mG0.h0 and a non-null result from ClassIdUtils.findOverridden.
 * isRemoveAtMethod checks the name and the removeAt signature.
 */
package unnamed

object BuiltinSpecialSignatures : BuiltinMethods() {

  fun getBuiltinSignature(functionDescriptor: GC2): E31? {

    val builtinSignatures = BuiltinMethods.signatureNames()

    val jvmSignature = JvmSignatures.jvmSignature(functionDescriptor) ?: return null

    return builtinSignatures[jvmSignature]
  }

  fun hasSpecialSignature(functionDescriptor: GC2): Boolean {
    return mG0.h0(functionDescriptor) &&
      ClassIdUtils.findOverridden(functionDescriptor) {
        JvmSignatures.jvmSignature(functionDescriptor) in BuiltinMethods.signatureNames()
      } != null
  }

  val GC2.isRemoveAtMethod: Boolean
    get() = name.b() == "removeAt" &&
      JvmSignatures.jvmSignature(this) == BuiltinMethods.removeAtSignature().signature

}
