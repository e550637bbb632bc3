/*
 * Decides overridability only for pairs of Descriptor instances with equal names. Any other pair
 * yields UNKNOWN, leaving the decision to other conditions, and classDescriptor is not consulted.
 * The getter test then picks OVERRIDABLE, INCOMPATIBLE or UNKNOWN, and the condition applies in
 * both modes.
 */
package unnamed

/**
 * Descriptors with the same name are overridable when both are without getter
 * and incompatible when only one of them is.
 */
class OverridingChecker : OverridabilityCondition {
    override fun checkOverridability(
            superDescriptor: DeclarationDescriptor,
            subDescriptor: DeclarationDescriptor,
            classDescriptor: ClassDescriptor?
    ): OverridabilityCondition.Result {
        // Both sides must be Descriptor, since only that type exposes isWithoutGetter.
        if (subDescriptor !is Descriptor ||
                superDescriptor !is Descriptor) {
            return OverridabilityCondition.Result.UNKNOWN
        }

        val name = subDescriptor.name
        if (name != superDescriptor.name) {
            return OverridabilityCondition.Result.UNKNOWN
        }

        // Sub without getter and super without getter gives OVERRIDABLE. Sub without getter and
        // super with one gives INCOMPATIBLE. Both with getters gives UNKNOWN.
        return when {
            subDescriptor.isWithoutGetter && superDescriptor.isWithoutGetter -> {
                OverridabilityCondition.Result.OVERRIDABLE
            }
            subDescriptor.isWithoutGetter || superDescriptor.isWithoutGetter -> {
                OverridabilityCondition.Result.INCOMPATIBLE
            }
            else -> OverridabilityCondition.Result.UNKNOWN
        }
    }

    override fun getSupportedModes() = OverridabilityCondition.Mode.BOTH
}
