/*
 * Holds three mutable paywall flags. Equality, hash and text form all cover every flag. Because
 * the fields are var, changing one after the object is used as a hash key changes its hash.
 */
package unnamed

class PaywallContextDetails (
        var hasTrial: Boolean,
        var hasDiscount: Boolean,
        var hasInstallments: Boolean
) {

    override fun toString() =
            "PvPaywallContextDetails(" +
                    "hasTrial=$hasTrial" +
                    ", hasDiscount=$hasDiscount" +
                    ", hasInstallments=$hasInstallments" +
            ")"

    /**
     * The flags are combined with the multiply-by-31 scheme, so position matters. Setting only
     * hasTrial yields a different hash than setting only hasInstallments.
     */
    override fun hashCode(): Int {
        var result = hasTrial.hashCode()
        result = 31 * result + hasDiscount.hashCode()
        result = 31 * result + hasInstallments.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaywallContextDetails) return false

        if (hasTrial != other.hasTrial) return false
        if (hasDiscount != other.hasDiscount) return false
        if (hasInstallments != other.hasInstallments) return false

        return true
    }
}
