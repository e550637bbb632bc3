package unnamed

/**
 * Matches callables against builtin names and signatures.
 */
object BuiltinSignatureMatcher {
    /**
     * Returns the name mapped to the first overridden callable that has a builtin signature,
     * or null if there is none.
     */
    fun CallableMember2.getBuiltinName(): String? {
        // The result is not used.
        isCallableBuiltin(this)
        // Walks the overrides of the effective descriptor and returns null when none has a builtin
        // signature.
        val overridden = effectiveDescriptor().firstOverridden { hasBuiltinSignature(it) } ?: return null
        // The lookup is by qualified name, and an unmapped name also yields null.
        return BuiltinsUtil.BUILTINS_UTIL_BUILTINS[overridden.qualifiedName()]?.identifier
    }

    /**
     * Checks whether the name of [callableMemberDescriptor] is a builtin name and it matches a builtin signature.
     *
     * @param callableMemberDescriptor original or fake override
     */
    fun hasBuiltinSignature(callableMemberDescriptor: CallableMember2): Boolean {
        // The cheap name check runs first, so the override walk happens only for builtin names.
        if (!BuiltinsUtil.BUILTINS_UTIL_BUILTIN_NAMES.contains(callableMemberDescriptor.name)) {
            return false
        }

        return overridesBuiltinSignature(callableMemberDescriptor)
    }

    /**
     * Checks whether [descriptor] is a listed builtin without value parameters, or is a builtin
     * that overrides a callable with a builtin signature.
     *
     * @param descriptor original or fake override
     */
    private fun overridesBuiltinSignature(descriptor: CallableMember2): Boolean {
        // A listed qualified name with no value parameters matches without looking at overrides.
        if (BuiltinsUtil.BUILTIN_NAMES.contains(descriptor.nullableQualifiedName())) {
            if (descriptor.valueParameters.isEmpty()) {
                return true
            }
        }

        if (!isCallableBuiltin(descriptor)) {
            return false
        }
        val overriddenDescriptors = descriptor.overriddenDescriptors
        if (overriddenDescriptors.isEmpty()) {
            return false
        }
        // Recurses up the override chain and returns true on the first match.
        for (fake in overriddenDescriptors) {
            if (BuiltinSignatureMatcher.hasBuiltinSignature(fake)) return true
        }
        return false
    }
}
