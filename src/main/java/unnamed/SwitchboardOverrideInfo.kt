package unnamed

import org.json.JSONObject

/** One switchboard flag as the override screen shows it: on or off, its values, whether overridden here. */
data class SwitchboardOverrideInfo(
    val key: String,
    val isActive: Boolean,
    val values: JSONObject?,
    val hasOverrides: Boolean
)
