package unnamed

import org.json.JSONObject

/**
 *  Information about a switchboard override.
 */
data class PvSwitchboardOverrideInfo(
        val key: String,
        val isActive: Boolean,
        val values: JSONObject?,
        val hasOverrides: Boolean
) {
    override fun toString(): String {
        return "PvSwitchboardOverrideInfo(key=$key, isActive=$isActive, values=$values, hasOverrides=$hasOverrides)"
    }

    // We assume the key is unique, so only the key is hashed.
    override fun hashCode(): Int {
        // Consistent with equals, because equal objects always share a key.
        return key.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // JSONObject has no value equality, so the values are compared by their string form.
        if (this === other) return true
        // An instance of a subclass is never equal to this class.
        if (javaClass != other?.javaClass) return false

        other as PvSwitchboardOverrideInfo

        if (key != other.key) return false
        if (isActive != other.isActive) return false
        // Two null values count as equal; a null and a present object never do.
        if (values?.toString() != other.values?.toString()) return false
        if (hasOverrides != other.hasOverrides) return false

        return true
    }
}
