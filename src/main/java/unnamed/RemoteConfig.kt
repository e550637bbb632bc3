/*
 * Wraps a JSON object. Equality and hash use its string form, which is computed once on first use
 * and cached even if data changes later.
 */
package unnamed

import java.util.Objects
import org.json.JSONObject

class RemoteConfig(val data: JSONObject) {
    private val serializedValue = lazy { data.toString() }

    val serialized: String get() = serializedValue.value

    val values: JSONObject?
        get() = data.optJSONObject("values")

    /**
     * Returns defaultValue when the key is absent.
     */
    fun isActive(defaultValue: Boolean): Boolean =
        data.optBoolean("isActive", defaultValue)

    override fun equals(other: Any?): Boolean = other is RemoteConfig && other.serialized == serialized

    override fun hashCode(): Int = Objects.hash(serialized)
}
