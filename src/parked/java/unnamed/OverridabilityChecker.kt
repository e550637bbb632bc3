package unnamed

/** Checks overridability against the raw-substituted super descriptor. */
class OverridabilityChecker : OverridabilityCondition {

    /**
     * Every path except an overridable match returns UNKNOWN, never a failure result.
     */
    override val contract: OverridabilityCondition.Contract get() = OverridabilityCondition.Contract.SUCCESS_ONLY

    override fun isOverridable(superDescriptor: CallableDescriptor, subDescriptor: CallableDescriptor, subClassDescriptor: ClassDescriptor?): OverridabilityCondition.Result {
        // Overridability is only checked for members with no type parameters
        if (subDescriptor !is CallableMemberDescriptor || subDescriptor.typeParameters.isNotEmpty()) {
            return OverridabilityCondition.Result.UNKNOWN
        }

        // A conflict between the two descriptors leaves the result unknown
        val conflictDataUnit = OverridingUtil.findConflict(superDescriptor, subDescriptor)
        if (conflictDataUnit?.result != null) {
            return OverridabilityCondition.Result.UNKNOWN
        }

        // Gathers the value parameter types, the return type and any extension receiver type. The
        // return type must be non-null here or the !! throws.
        val subparameterTypes = subDescriptor.valueParameters.asSequence()
                .map { it.type }
                .plusElement(subDescriptor.returnType!!)
                .plus(listOfNotNull(subDescriptor.extensionReceiverParameter?.type))

        // Types with arguments are only accepted in their raw form
        if (subparameterTypes.all { it.arguments.isEmpty() || it.unwrap() is RawType }) {

            var typeSubstitutedSuperDescriptor = superDescriptor.substitute(RawSubstitution().buildSubstitutor())

            // A null substitution result falls through to UNKNOWN.
            if (typeSubstitutedSuperDescriptor != null) {
                // Drop the type parameters of a generic super function
                if (typeSubstitutedSuperDescriptor is FunctionDescriptor && typeSubstitutedSuperDescriptor.typeParameters.isNotEmpty()) {
                    // build() must return non-null here or the !! throws.
                    typeSubstitutedSuperDescriptor = typeSubstitutedSuperDescriptor.newCopyBuilder()
                            .setTypeParameters(emptyList())
                            .build()!!
                }

                // Only OVERRIDABLE maps through; every other outcome becomes UNKNOWN.
                val overrideResult = OverridingUtil.OVERRIDE_CHECKER.isOverridableBy(typeSubstitutedSuperDescriptor, subDescriptor, false).result
                return when (overrideResult) {
                    OverridingUtil.OverrideInfo.OverrideResult.OVERRIDABLE -> OverridabilityCondition.Result.OVERRIDABLE
                    else -> OverridabilityCondition.Result.UNKNOWN
                }
            }
        }
        return OverridabilityCondition.Result.UNKNOWN
    }
}
